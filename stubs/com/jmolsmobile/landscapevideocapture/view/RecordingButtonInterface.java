// Stand-in for the landscape video capture library's button listener: the capture view's three controls.
package com.jmolsmobile.landscapevideocapture.view;

public interface RecordingButtonInterface {
    /**
     * The record button (start or stop) was pressed.
     */
    void onRecordButtonClicked();

    /**
     * The recording was accepted.
     */
    void onAcceptButtonClicked();

    /**
     * The recording was declined.
     */
    void onDeclineButtonClicked();
}
