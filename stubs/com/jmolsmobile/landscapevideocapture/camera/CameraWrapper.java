// Stand-in for the landscape video capture library's camera wrapper: opens the device's back camera
// (android.hardware.Camera), runs its preview and lends it to the recorder.
package com.jmolsmobile.landscapevideocapture.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraWrapper {
    private Camera camera;
    private boolean previewing;

    /**
     * Opens the back camera if it is not open yet.
     *
     * @throws RuntimeException when the camera is missing or in use.
     */
    public void open() {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back-facing camera");
            }
        }
    }

    /**
     * Shows the preview on the given surface, restarting it if it already runs.
     */
    public void startPreview(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            return;
        }
        if (previewing) {
            camera.stopPreview();
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        previewing = true;
    }

    /**
     * Unlocks the open camera so a MediaRecorder can use it.
     */
    public Camera unlockForRecording() {
        camera.unlock();
        return camera;
    }

    /**
     * Takes the camera back from the MediaRecorder.
     */
    public void lockAfterRecording() {
        if (camera != null) {
            camera.lock();
        }
    }

    /**
     * Stops the preview and frees the camera; does nothing when it is not open.
     */
    public void release() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
            previewing = false;
        }
    }
}
