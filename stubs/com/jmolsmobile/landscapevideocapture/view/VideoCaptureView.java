// Stand-in for the landscape video capture library's capture view: a camera preview with record, accept and
// decline buttons, which shows the recording's thumbnail once it is finished.
package com.jmolsmobile.landscapevideocapture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VideoCaptureView extends FrameLayout implements View.OnClickListener {
    private final SurfaceView preview;
    private final ImageView thumbnail;
    private final Button recordButton;
    private final Button acceptButton;
    private final Button declineButton;
    private RecordingButtonInterface buttonListener;

    public VideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbnail = new ImageView(context);
        thumbnail.setBackgroundColor(Color.BLACK);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        declineButton = addButton(context, "Cancel", Gravity.BOTTOM | Gravity.LEFT);
        recordButton = addButton(context, "Record", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        acceptButton = addButton(context, "Save", Gravity.BOTTOM | Gravity.RIGHT);
        updateUINotRecording();
    }

    private Button addButton(Context context, String text, int gravity) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setRecordingButtonInterface(RecordingButtonInterface listener) {
        buttonListener = listener;
    }

    public SurfaceHolder getPreviewSurfaceHolder() {
        return preview.getHolder();
    }

    /**
     * Ready to record: the live preview and the record button.
     */
    public void updateUINotRecording() {
        preview.setVisibility(VISIBLE);
        thumbnail.setVisibility(GONE);
        recordButton.setText("Record");
        recordButton.setVisibility(VISIBLE);
        acceptButton.setVisibility(GONE);
        declineButton.setVisibility(GONE);
    }

    /**
     * Recording: the live preview and the stop button.
     */
    public void updateUIRecordingOngoing() {
        recordButton.setText("Stop");
    }

    /**
     * Finished: the recording's thumbnail (black when there is none) with the accept and decline buttons.
     */
    public void updateUIRecordingFinished(Bitmap previewThumbnail) {
        thumbnail.setImageBitmap(previewThumbnail);
        thumbnail.setVisibility(VISIBLE);
        preview.setVisibility(GONE);
        recordButton.setVisibility(GONE);
        acceptButton.setVisibility(VISIBLE);
        declineButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (buttonListener == null) {
            return;
        }
        if (v == recordButton) {
            buttonListener.onRecordButtonClicked();
        } else if (v == acceptButton) {
            buttonListener.onAcceptButtonClicked();
        } else {
            buttonListener.onDeclineButtonClicked();
        }
    }
}
