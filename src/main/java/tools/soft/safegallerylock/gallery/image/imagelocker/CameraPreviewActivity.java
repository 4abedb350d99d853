/*
 * Runs a full-screen camera screen that takes one photo and stores it in a hidden locked folder,
 * with a record in the locked-files database. onResume opens the camera, hands it to the preview
 * view, turns on auto focus when offered and restores the flash icon; onPause detaches and
 * releases it. A shutter tap sets capturing, applies the flash mode, focuses if supported and
 * shoots. jpegCallback shows a progress dialog while a worker thread decodes, rotates and writes a
 * temporary JPEG. saveLockedFile then copies it into the folder, inserts the row, sets result 1111
 * and finishes. The static PasswordLockActivity flags ignorePauseLock and lockRequired are set at
 * create, back, save, resume and leave-hint.
 */
package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeSettings;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;

@SuppressLint("NewApi")
public class CameraPreviewActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Screen size in pixels, written in initData: height as is and width minus 100, so a
     * 1080-pixel-wide display gives 980. Being static, they hold the values from the most recent
     * initData.
     */
    public static int previewHeight;
    public static int previewWidth;
    public int themeColor;
    public ThemeSettings themeManager;
    /**
     * Set in onResume when the camera lists FOCUS_MODE_AUTO; takePicture then focuses before
     * shooting.
     */
    boolean autoFocusSupported = false;
    private Camera camera;
    private FileUtils fileCopier;
    private LockedFilesDb database;
    private ImageView flashButton;
    private ImageView takePictureButton;
    private CameraPreview focusView;
    private FrameLayout previewLayout;
    private PrefsStore settings;
    private ProgressDialog progressDialog;
    private ProgressView progressView;
    List<String> focusModes;
    /**
     * hardware support
     */
    private boolean hasFlash = true;
    /**
     * Flash state: 1 is on, 2 is off and 3 is auto, as applied in takePicture and cycled by the
     * flash button. initData replaces this starting value with the stored "flash" preference,
     * which defaults to 1.
     */
    int flashMode = 2;
    /**
     * Subfolder under the locked Images folder, read from the "outputFolder" intent extra; it is
     * also stored in the row's filepath column.
     */
    private String outputFolder;
    /**
     * Read from the "check_password_type" preference (default 0) and stored in each row's TAG
     * column.
     */
    private int passwordType;

    /**
     * Set once the picture has been copied and recorded; the next onResume clears it and sets
     * PasswordLockActivity.lockRequired to false.
     */
    private boolean savedPicture;
    /** Set from a shutter tap until the camera is opened again; a failed focus clears it. */
    private boolean capturing;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the flag that onCreate set to true.
        PasswordLockActivity.ignorePauseLock = false;
    }

    /**
     * Receives the JPEG bytes and shows a progress dialog that cannot be cancelled. Decoding and
     * saving run on a worker thread, so this callback returns without waiting for them.
     */
    public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {

            progressDialog = new ProgressDialog(CameraPreviewActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView tvMsg = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressView = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressView.start();
            tvMsg.setText(getString(R.string.saving));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The image is decoded at reduced size when its long side is 2048 pixels or
                    // more.
                    Bitmap bitmap = decodeSampledBitmap(data);

                    // Check orientation
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        // need rotation
                        Matrix matrix = new Matrix();
                        // A landscape bitmap is turned 90 degrees clockwise to portrait, so
                        // 2080x1560 becomes 1560x2080. Portrait and square bitmaps are kept as
                        // they are.
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                    }

                    // Save image temporary
                    String timestamp = "" + System.currentTimeMillis();
                    String extension = ".jpg";

                    // Temporary file named by the current milliseconds plus .jpg, for example
                    // 1234.jpg, in the external storage root.
                    File file = new File(Environment.getExternalStorageDirectory(), timestamp + extension);
                    try {
                        if (!file.getParentFile().exists())
                            file.getParentFile().mkdirs();

                        FileOutputStream out = new FileOutputStream(file);
                        try {
                        // Writes the JPEG at quality 80. The finally block closes the stream even
                        // if compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        } finally {
                        out.close();
                        }
                        // Runs on this worker thread and dismisses the dialog itself, so the catch
                        // below only covers failures while writing the temporary file.
                        saveLockedFile(file);
                    } catch (IOException e) {
                        e.printStackTrace();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                    // The bitmap is recycled after either path, whether the write succeeded or
                    // failed.
                    bitmap.recycle();
                }
            }).start();
        }
    };

    /**
     * Uses two passes: a bounds-only pass reads width and height, then the real decode runs with a
     * sample size. The size is 1 below 2048; otherwise it is the longer side divided by 2048,
     * rounded. A 4160 side gives 2, so the result is 2080 wide, and 3000 stays at 1. BitmapFactory
     * rounds sample sizes down to a power of two, so 6000 gives 3 and decodes as 2. Null input
     * returns null.
     */
    public static Bitmap decodeSampledBitmap(byte[] data) {
        if (data == null)
            return null;
        int sampleSize = 1;
        // Calculate the suitable sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int largerSize = Math.max(options.outWidth, options.outHeight);
        if (largerSize >= 2048) {
            sampleSize = Math.round(largerSize / (float) 2048);
        }
        // Fresh options, so inJustDecodeBounds is false for the full decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Copies the temp file into the locked folder, then writes the database row. The row
     * gets its own timestamp, separate from the temp file name.
     */
    private void saveLockedFile(File file) {
        // Called on the worker thread. On success it sets result 1111, finishes and clears
        // ignorePauseLock; on IOException it only logs and the screen stays open. In both cases
        // the dialog is dismissed on the UI thread.
        ContentValues info = new ContentValues();
        String lockedFileName = "" + System.currentTimeMillis();
        // The target path is root/.GalleryLocker/Images/outputFolder/millis, with no extension.
        // The root comes from PathUtils, matched against the name of the external storage
        // directory.
        String lockedFilePath = PathUtils.findRootContaining(Environment.getExternalStorageDirectory().getName()) + "/" + "."
                + "GalleryLocker" + "/" + "Images/" + outputFolder
                + "/" + lockedFileName;
        info.put("fileid", lockedFileName);
        info.put("filepath", outputFolder);
        // Keeps the temporary name, such as 1234.jpg, while fileid and the stored path use the
        // newer timestamp.
        info.put("filename", file.getName());
        info.put("thumbnailpath", lockedFilePath);
        info.put("type", "image");
        info.put("TAG", passwordType);

        try {
            fileCopier.copyFile(file.getAbsolutePath(), lockedFilePath);
            // The row is inserted only after the copy succeeds, so a failed copy leaves no row.
            database.insertRecord(info, "lockedfiles");
            Intent intent = new Intent();
            setResult(1111, intent);
            savedPicture = true;
            finish();
            PasswordLockActivity.ignorePauseLock = false;
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Raw-data callback passed to takePicture. It does nothing; all saving happens in
     * jpegCallback.
     */
    @SuppressWarnings("deprecation")
    public Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * Picks the style whose color resource equals the stored color. Any unmatched value falls back
     * to the green theme.
     */
    private void applyTheme(int colorTheme) {
        if (colorTheme == getResources().getColor(R.color.black_500))
            setTheme(R.style.AppTheme_Black);
        else if (colorTheme == getResources().getColor(R.color.green_500))
            setTheme(R.style.AppTheme_Green);
        else if (colorTheme == getResources().getColor(R.color.red_500))
            setTheme(R.style.AppTheme_red);
        else if (colorTheme == getResources().getColor(R.color.blue_500))
            setTheme(R.style.AppTheme_blue);
        else if (colorTheme == getResources().getColor(R.color.orange_500))
            setTheme(R.style.AppTheme_orange);
        else if (colorTheme == getResources().getColor(R.color.purple_500))
            setTheme(R.style.AppTheme_purple);
        else
            setTheme(R.style.AppTheme_Green);
    }

    /**
     * Sets up the ThemeSettings singleton on first use, then reads the stored style color.
     */
    private void loadThemeColor() {
        if (themeManager == null) {
            ThemeSettings.init(this);
            themeManager = ThemeSettings.getInstance();
        }

        themeColor = themeManager.getStyle();
    }

    /**
     * Find the views and create the camera preview
     */
    private void findViews() {
        flashButton = (ImageView) findViewById(R.id.ivFlashLight);
        takePictureButton = (ImageView) findViewById(R.id.ivTakepicture);
        previewLayout = (FrameLayout) findViewById(R.id.flPreviewlayout);

        // The preview view is created here but only added to previewLayout in onCreate, after the
        // listeners are set.
        focusView = new CameraPreview(this);
    }

    private void initData() {
        outputFolder = getIntent().getStringExtra("outputFolder");

        database = new LockedFilesDb(this);
        fileCopier = new FileUtils();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        previewHeight = metrics.heightPixels;
        previewWidth = metrics.widthPixels - 100;
        settings = new PrefsStore(this, "lock_pattern", Context.MODE_PRIVATE);
        flashMode = settings.getInt("flash", 1);
    }

    private void setListeners() {
        takePictureButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        // A tap on the preview asks the camera to focus and ignores the result. Taps do nothing
        // while a capture is pending or no camera is open.
        focusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera != null && !capturing) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                }
            }
        });
    }

    private void loadPasswordType() {
        passwordType = PrefsStore.getInstance(this).getInt(
                "check_password_type", 0);
    }

    /**
     * Does nothing without a camera or while a capture is pending. The flash mode is applied only
     * on devices with flash. On API 17 it shoots without focusing; elsewhere it focuses first when
     * supported, and a failed focus clears capturing so the shutter can be pressed again.
     */
    public void takePicture() {
        if (camera != null && !capturing) {
            capturing = true;
            if (hasFlash) {
                switch (flashMode) {
                    case 1:
                        Camera.Parameters flashOn = camera.getParameters();
                        flashOn.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(flashOn);
                        break;
                    case 2:
                        Camera.Parameters flashOff = camera.getParameters();
                        flashOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(flashOff);
                        break;
                    case 3:
                        Camera.Parameters flashAuto = camera.getParameters();
                        flashAuto
                                .setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        camera.setParameters(flashAuto);
                        break;
                }
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                camera.takePicture(null, rawCallback, jpegCallback);
            } else {
                if (autoFocusSupported) {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success)
                                camera.takePicture(null, rawCallback,
                                        jpegCallback);
                            else
                                capturing = false;
                        }
                    });
                } else
                    camera.takePicture(null, rawCallback, jpegCallback);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flash button cycles on, off, auto and back to on (1, 2, 3, 1), updating the icon
            // and the stored "flash" preference together. Nothing happens on devices without
            // flash.
            case R.id.ivFlashLight:
                if (hasFlash) {
                    switch (flashMode) {
                        case 1:
                            flashButton.setImageResource(R.drawable.flash_selector2);
                            settings.putInt("flash", 2);
                            flashMode = 2;
                            break;
                        case 2:
                            flashButton.setImageResource(R.drawable.flash_selector3);
                            settings.putInt("flash", 3);
                            flashMode = 3;
                            break;
                        case 3:
                            flashButton.setImageResource(R.drawable.flash_selector);
                            settings.putInt("flash", 1);
                            flashMode = 1;
                            break;
                    }
                }
                break;
            case R.id.ivTakepicture:
                takePicture();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Load theme color
        loadThemeColor();
        // The theme is set before super.onCreate and setContentView, so the layout is inflated
        // with it.
        applyTheme(themeColor);

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview);
        // Set while this screen is open; cleared on back, on leave-hint and after a successful
        // save.
        PasswordLockActivity.ignorePauseLock = true;

        findViews();
        loadPasswordType();
        initData();
        // Needs the buttons and the preview view that findViews created.
        setListeners();
        previewLayout.addView(focusView);
        // Without flash hardware, the button and its label are hidden and hasFlash is cleared, so
        // takePicture leaves the flash settings alone.
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)
                ) {
            flashButton.setVisibility(View.GONE);
            findViewById(R.id.tvFlashLight).setVisibility(View.GONE);
            hasFlash = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the preview view, then releases and clears the camera; onResume opens it again.
        if (camera != null) {
            focusView.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        if (savedPicture) {
            savedPicture = false;
            PasswordLockActivity.lockRequired = false;
        }
        super.onResume();
        // Resets a capture that was left pending before the pause.
        capturing = false;
        try {
        // Camera.open() opens the first back-facing camera and returns null if there is none. A
        // camera held elsewhere throws, which is only logged here.
        camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        focusView.setCamera(camera);
        // Without a back camera, or with the camera held elsewhere, the screen stays without one.
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        focusModes = parameters.getSupportedFocusModes();
        // Stops at the first FOCUS_MODE_AUTO entry and makes it the active focus mode.
        for (int i = 0; i < focusModes.size(); i++) {
            if (focusModes.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                break;
            }
        }
        // Update flash state
        switch (flashMode) {
            case 1:
                flashButton.setImageResource(R.drawable.flash_selector);
                break;
            case 2:
                flashButton.setImageResource(R.drawable.flash_selector2);
                break;
            case 3:
                flashButton.setImageResource(R.drawable.flash_selector3);
                break;
        }
        // Empties the external cache directory in the background on every resume with a camera.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = getExternalCacheDir().listFiles();
                for (File file : files)
                    FileUtils.deleteRecursive(file);
            }
        }).start();
    }

    @Override
    protected void onUserLeaveHint() {
        // When the user leaves the screen, for example with Home, it closes and lockRequired is
        // set so the lock is asked for again.
        super.onUserLeaveHint();
        finish();
        PasswordLockActivity.ignorePauseLock = false;
        PasswordLockActivity.lockRequired = true;
    }
}
