// Stand-in for the landscape video capture library's recorder listener: what the recorder reports.
package com.jmolsmobile.landscapevideocapture.recorder;

public interface VideoRecorderInterface {
    /**
     * Recording stopped; the message, if not null, is shown to the user.
     */
    void onRecordingStopped(String message);

    /**
     * The camera or the recorder failed.
     */
    void onRecordingFailed(String errorMessage);

    /**
     * Recording started.
     */
    void onRecordingStarted();

    /**
     * The recording was written to the output file.
     */
    void onRecordingSuccess();
}
