// Stand-in for the landscape video capture library's recorder: previews through the camera wrapper and records
// with android.media.MediaRecorder into the output file, reporting to its listener.
package com.jmolsmobile.landscapevideocapture.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.jmolsmobile.landscapevideocapture.CLog;
import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecorder implements SurfaceHolder.Callback {
    private final VideoRecorderInterface listener;
    private final CaptureConfiguration settings;
    private final VideoFile output;
    private final CameraWrapper camera;
    private final SurfaceHolder holder;
    private MediaRecorder recorder;
    private FileOutputStream outputStream;
    private boolean recording;
    private boolean released;

    /**
     * Opens the camera and starts its preview on the holder's surface (again once that surface is created).
     */
    public VideoRecorder(VideoRecorderInterface listener, CaptureConfiguration settings, VideoFile output,
                         CameraWrapper camera, SurfaceHolder holder) {
        this.listener = listener;
        this.settings = settings;
        this.output = output;
        this.camera = camera;
        this.holder = holder;
        holder.addCallback(this);
        try {
            camera.open();
        } catch (RuntimeException e) {
            listener.onRecordingFailed("Unable to open the camera");
            return;
        }
        startPreview();
    }

    /**
     * Starts recording, or stops it when it runs.
     */
    public void toggleRecording() {
        if (released) {
            return;
        }
        if (recording) {
            stopRecording(output.getFullPath());
        } else {
            startRecording();
        }
    }

    /**
     * Stops a running recording and reports it with the given message; does nothing when not recording.
     */
    public void stopRecording(String message) {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no data was recorded yet
            releaseRecorder();
            listener.onRecordingFailed("Recording stopped too early");
            return;
        }
        releaseRecorder();
        CLog.d("VideoRecorder", "Recorded " + output.getFullPath());
        listener.onRecordingStopped(message);
        listener.onRecordingSuccess();
    }

    /**
     * Releases the recorder and the camera; safe to call more than once.
     */
    public void releaseAllResources() {
        recording = false;
        releaseRecorder();
        holder.removeCallback(this);
        camera.release();
        released = true;
    }

    private void startPreview() {
        try {
            camera.startPreview(holder);
        } catch (IOException | RuntimeException e) {
            // the surface may not exist yet: surfaceCreated tries again
            CLog.d("VideoRecorder", "Preview not started: " + e);
        }
    }

    private void startRecording() {
        try {
            outputStream = new FileOutputStream(output.getFullPath());
            Camera device = camera.unlockForRecording();
            recorder = new MediaRecorder();
            recorder.setCamera(device);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(settings.videoWidth, settings.videoHeight);
            recorder.setVideoEncodingBitRate(settings.bitRate);
            recorder.setVideoFrameRate(settings.frameRate);
            recorder.setOutputFile(outputStream.getFD());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            listener.onRecordingFailed("Unable to record: " + e.getMessage());
            return;
        }
        recording = true;
        listener.onRecordingStarted();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            camera.lockAfterRecording();
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                CLog.d("VideoRecorder", "Closing the output file failed: " + e);
            }
            outputStream = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!released && !recording) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
