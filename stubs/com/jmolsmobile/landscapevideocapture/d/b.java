// Stand-in for the landscape video capture library's recorder listener: what the recorder reports.
package com.jmolsmobile.landscapevideocapture.d;

public interface b {
    /**
     * Recording stopped; the message, if not null, is shown to the user.
     */
    void a(String message);

    /**
     * The camera or the recorder failed.
     */
    void b(String errorMessage);

    /**
     * Recording started.
     */
    void d();

    /**
     * The recording was written to the output file.
     */
    void o_();
}
