package tools.soft.safegallerylock.gallery.video.videolocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jmolsmobile.landscapevideocapture.CLog;
import com.jmolsmobile.landscapevideocapture.VideoFile;
import com.jmolsmobile.landscapevideocapture.camera.CameraWrapper;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder;
import com.jmolsmobile.landscapevideocapture.recorder.VideoRecorderInterface;
import com.jmolsmobile.landscapevideocapture.view.RecordingButtonInterface;
import com.jmolsmobile.landscapevideocapture.view.VideoCaptureView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeSettings;

/**
 * Records a video and stores it in the locker folder.
 */
public class VideoCaptureActivity extends AppCompatActivity implements VideoRecorderInterface,
        RecordingButtonInterface {

    public ThemeSettings settings;
    public int themeColor;

    /**
     * Capture configuration to apply for this video capture.
     */
    private CaptureConfiguration captureConfig;

    /**
     * User specified output path for recording.
     */
    VideoFile captureOutput = null;

    /**
     * State whether a video was recorded.
     */
    private boolean recorded = false;

    private VideoRecorder captureController;
    private VideoCaptureView captureView;
    private ProgressView progressWheel;
    private ProgressDialog savingDialog;
    private String outputFolder;
    private int passwordType;
    private LockedFilesDb database;
    private FileUtils fileStore;

    /**
     * Registers the recorded video in the locked files table and copies it into the locker folder.
     */
    private void saveVideo(File videoFile) {
        ContentValues contentValues = new ContentValues();
        String videoId = System.currentTimeMillis() + "";
        // The file is named after the current time in milliseconds, so two saves in the same
        // millisecond share one path. Only the name of the external storage directory is passed to
        // PathUtils. This one path serves as both the copy target and the stored thumbnail path.
        String pathInSDCardLocation = PathUtils.findRootContaining(Environment.getExternalStorageDirectory().getName()) + "/." + "GalleryLocker" + "/" + "Videos/" + outputFolder + "/" + videoId;
        contentValues.put("fileid", videoId);
        contentValues.put("filepath", outputFolder);// outputFolder=folder name
        contentValues.put("filename", videoFile.getName());
        contentValues.put("thumbnailpath", pathInSDCardLocation);
        contentValues.put("duration", MediaUtils.getVideoDuration(videoFile.getAbsolutePath()));
        contentValues.put("filesize", Formatter.formatFileSize(this, videoFile.length()));
        contentValues.put("type", "video");
        // Stores the password type read at startup, 0 when the preference was never set.
        contentValues.put("TAG", passwordType);
        // The row is inserted after the copy; if copyFile throws, no row is added, the activity
        // stays open, and only the dialog is dismissed.
        try {
            fileStore.copyFile(videoFile.getAbsolutePath(), pathInSDCardLocation);
            database.insertRecord(contentValues, "lockedfiles");
            Intent returnIntent = new Intent();
            setResult(1111, returnIntent);
            finish();
            PasswordLockActivity.ignorePauseLock = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // saveVideo runs on the worker thread started in showSavingDialog, so the dialog must be
        // dismissed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savingDialog.dismiss();
            }
        });
    }

    /**
     * Matches the stored colour against the palette, with green as the fallback. It must run
     * before setContentView so the theme applies to the inflated views.
     */
    private void applyTheme(int style) {
        if (style == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (style == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (style == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (style == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (style == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (style == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else {
            setTheme(R.style.AppTheme_Green);
        }
    }


    /**
     * Fetch capture configuration and caller-specified path for captured video.
     *
     * @param savedInstanceState Used to fetch values when activity is recreated.
     */
    private void initCapture(Bundle savedInstanceState) {
        captureConfig = getCaptureConfiguration();
        recorded = wasRecorded(savedInstanceState);
        captureOutput = createCaptureOutput(savedInstanceState);
    }

    /**
     * Shows error and terminates activity. Adds error and its message to the result Intent.
     *
     * @param errorMessage Error message to pass to the caller.
     */
    private void showError(String errorMessage) {
        Toast.makeText(getApplicationContext(), "Can't capture video: " + errorMessage,
                Toast.LENGTH_SHORT).show();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.jmolsmobile.extraerrormessage", errorMessage);
        // The caller tells this error result apart from the 1111 save result and from
        // RESULT_CANCELED.
        setResult(753245, resultIntent);
        finish();
    }

    /**
     * Checks whether a previous instance was already recorded.
     *
     * @param savedInstanceState Used to fetch values when activity is recreated.
     * @return True if a video was already recorded.
     */
    private boolean wasRecorded(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState.getBoolean("com.jmolsmobile.savedrecordedboolean", false);
        }
        return false;
    }

    private void initSettings() {
        // The theme singleton is initialised only the first time.
        if (settings == null) {
            ThemeSettings.init(this);
            settings = ThemeSettings.getInstance();
        }
        themeColor = settings.getStyle();
    }

    /**
     * Reads the target folder from the Intent and creates the database and file helpers.
     */
    private void initStorage() {
        // Without this extra, outputFolder is null and the saved path contains the text "null" as
        // the folder.
        outputFolder = getIntent().getStringExtra("outputFolder");
        database = new LockedFilesDb(this);
        fileStore = new FileUtils();


    }


    /**
     * Initialize Video Capture by creating a new capture controller and showing the
     * preview or the recorded video's thumbnail.
     */
    private void initCaptureView() {
        captureController = new VideoRecorder(this, captureConfig,
                captureOutput, new CameraWrapper(),
                captureView.getPreviewSurfaceHolder());
        captureView.setRecordingButtonInterface(this);
        // After recreation with a finished recording, the thumbnail is shown instead of a live
        // preview.
        if (recorded) {
            captureView.updateUIRecordingFinished(createPreviewThumbnail());
        } else {
            captureView.updateUINotRecording();
        }
    }

    private void showSavingDialog() {
        savingDialog = new ProgressDialog(this, R.style.dialog);
        savingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after show() so the custom layout replaces the one the dialog
        // installs when it is first shown.
        savingDialog.show();
        savingDialog.setContentView(R.layout.progress_dialog);
        TextView tvPdMessage = (TextView) savingDialog.findViewById(R.id.tvPdMessage);
        progressWheel = (ProgressView) savingDialog.findViewById(R.id.progress_wheel);
        progressWheel.start();
        tvPdMessage.setText(getString(R.string.saving));
        // Not cancelable, so the save cannot be interrupted by back.
        savingDialog.setCancelable(false);
        savingDialog.setProgress(0);
        // Copying the video runs off the UI thread; the dialog stays up until saveVideo dismisses
        // it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(captureOutput.getFullPath());
                saveVideo(file);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("com.jmolsmobile.extraoutputfilename", captureOutput.getFullPath());
            }
        });
        thread.start();
    }

    /**
     * User cancelled recording. Terminate activity and pass result to caller.
     */
    private void cancelCapture() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Requests the CaptureController to release its resources.
     */
    private void releaseController() {
        if (captureController != null) {
            captureController.releaseAllResources();
        }
    }

    private void loadPasswordType() {
        passwordType = PrefsStore.getInstance(this).getInt("check_password_type", 0);
    }

    /**
     * Creates an OutputFile by reading out the path handed over to this activity or the
     * previously saved instance.
     *
     * @param savedInstanceState Used to fetch path for output file.
     * @return CaptureOutput to record the video to.
     */
    protected VideoFile createCaptureOutput(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A recreated activity reuses the saved path so the recording it already made is kept.
            return new VideoFile(savedInstanceState.getString("com.jmolsmobile.savedoutputfilename"));
        } else {
            String outputFileName = getIntent().getStringExtra(
                    "com.jmolsmobile.extraoutputfilename");
            return new VideoFile(outputFileName);
        }
    }

    /**
     * Shows the optional message, then the recorded video's thumbnail, and releases the controller.
     */
    @Override
    public void onRecordingStopped(String message) {
        if (message != null) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
        captureView.updateUIRecordingFinished(createPreviewThumbnail());
        // Released only after the thumbnail has been read from the output file.
        releaseController();
    }

    @Override
    public void onRecordingFailed(String errorMessage) {
        showError(errorMessage);
    }

    @Override
    public void onDeclineButtonClicked() {
        cancelCapture();

    }

    @Override
    public void onRecordingStarted() {
        captureView.updateUIRecordingOngoing();
    }

    /**
     * Obtains a configuration from the calling Intent.
     *
     * @return CaptureConfiguration to apply.
     */
    protected CaptureConfiguration getCaptureConfiguration() {
        CaptureConfiguration captureConfig = getIntent()
                .getParcelableExtra("com.jmolsmobile.extracaptureconfiguration");
        // Falls back to a default configuration when the caller passes none.
        if (captureConfig == null) {
            captureConfig = new CaptureConfiguration();
            CLog.d("VideoCapture_Activity",
                    "No captureconfiguration passed - using default configuration");
        }
        return captureConfig;
    }

    /**
     * Generates a thumbnail from the recorded video.
     *
     * @return Thumbnail of the recorded video or null.
     */
    public Bitmap createPreviewThumbnail() {
        Bitmap previewThumbnail = ThumbnailUtils.createVideoThumbnail(captureOutput.getFullPath(),
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        // Callers receive null in this case.
        if (previewThumbnail == null) {
            CLog.d("VideoCapture_Activity", "Failed to generate video preview");
        }
        return previewThumbnail;
    }

    @Override
    public void onRecordButtonClicked() {
        captureController.toggleRecording();
    }

    @Override
    public void onAcceptButtonClicked() {
        showSavingDialog();
    }

    @Override
    public void onRecordingSuccess() {
        recorded = true;

    }

    @Override
    public void onBackPressed() {
        cancelCapture();
        PasswordLockActivity.ignorePauseLock = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and cleared on each way out: back, a finished save, and leaving through
        // onUserLeaveHint.
        PasswordLockActivity.ignorePauseLock = true;
        initSettings();
        applyTheme(themeColor);
        CLog.toggleLogging(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videocapture);
        initStorage();
        loadPasswordType();
        initCapture(savedInstanceState);
        captureView = (VideoCaptureView) findViewById(R.id.videocapture_videocaptureview_vcv);
        // Without this view no controller is created, and captureController stays null.
        if (captureView != null) {
            initCaptureView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (captureController != null) {
            captureController.stopRecording(null);
        }
        releaseController();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("com.jmolsmobile.savedrecordedboolean", recorded);
        // Read back by createCaptureOutput so recreation keeps the same output file.
        savedInstanceState.putString("com.jmolsmobile.savedoutputfilename", captureOutput.getFullPath());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app while capturing ends the activity and sets lockRequired for the next
        // return.
        finish();
        PasswordLockActivity.ignorePauseLock = false;
        PasswordLockActivity.lockRequired = true;
    }
}
