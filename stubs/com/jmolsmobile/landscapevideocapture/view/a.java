// Stand-in for the landscape video capture library's button listener: the capture view's three controls.
package com.jmolsmobile.landscapevideocapture.view;

public interface a {
    /**
     * The record button (start or stop) was pressed.
     */
    void m_();

    /**
     * The recording was accepted.
     */
    void n_();

    /**
     * The recording was declined.
     */
    void c();
}
