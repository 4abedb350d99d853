package tools.soft.safegallerylock.image;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import catalog.CatalogServer;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;

/** The phone, locked files and the gestures the image tests share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public abstract class ImageFixture {
    protected File root;
    protected Application app;
    private CatalogServer server;

    @Before
    public void setUpPhone() throws Exception {
        root = TestSupport.freshApp("me@example.com");
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs at once, so a task's background part is done when it starts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the phone's camera, facing back by default
        server = TestSupport.catalog();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected File image(String path, int color) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The columns the image tests read from a lockedfiles row: folder|name|location. */
    protected static final String FILES = "filepath, filename, thumbnailpath";

    /** A locked image as the lock task leaves it: .GalleryLocker/Images/folder/id and its row. */
    protected File locked(String folder, String id, String name, int color) throws Exception {
        return row(folder, id, name, "image", image(".GalleryLocker/Images/" + folder + "/" + id, color));
    }

    protected File row(String folder, String id, String name, String type, File file) {
        ContentValues v = new ContentValues();
        String[] cols = {"fileid", id, "filepath", folder, "filename", name, "thumbnailpath", file.getPath(), "type", type};
        for (int i = 0; i < cols.length; i += 2)
            v.put(cols[i], cols[i + 1]);
        v.put("TAG", 0);
        new LockedFilesDb(app).insertRecord(v, "lockedfiles");
        return file;
    }

    /** The sorted names in a folder, or null when it is not there. */
    protected List<String> list(String dir) {
        String[] names = new File(root, dir).list();
        if (names == null) return null;
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The main screen once its image tab lists that many folders. */
    protected static Activity main(int folders) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.imageGrid);
        TestSupport.waitFor(() -> (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount()) == folders);
        TestSupport.idle();
        return main;
    }

    /** A folder screen opened as the user opens it: a tap on its tile in the main screen's grid. */
    protected static ActivityController<ImageChildListHiddenActivity> openFolder(String name) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = main.get().findViewById(R.id.imageGrid);
        TestSupport.idle();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (TestSupport.texts(grid.getChildAt(i)).contains("[" + name + "]")) TestSupport.tap(grid, i);
        return TestSupport.next(main, ImageChildListHiddenActivity.class);
    }

    /** A new folder, made with the main screen's add button, which opens it. */
    protected static ActivityController<ImageChildListHiddenActivity> newFolder(String name) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btnAddFolder).performClick();
        typeName(name);
        confirm();
        TestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        return TestSupport.next(main, ImageChildListHiddenActivity.class);
    }

    /** Holds a finger on a grid cell until the long press fires. */
    protected static void longPress(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        float x = cell.getLeft() + 10, y = cell.getTop() + 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    protected static Dialog dialog() {
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static void typeName(String name) {
        ((com.rey.material.widget.EditText) dialog().findViewById(R.id.custom_et_password)).setText(name);
    }

    protected static void confirm() {
        TestSupport.confirm(dialog());
    }

    /** Draws a few frames, as a screen does, so scrolls end. */
    protected static void frames(Activity activity) throws Exception {
        for (int i = 0; i < 3; i++) {
            TestSupport.draw(activity.getWindow().getDecorView());
            TestSupport.settle();
        }
    }

    /** A finger drag across most of the view, to the left (next page) or to the right. */
    protected static void swipe(View view, boolean toLeft) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, from = toLeft ? view.getWidth() - 10 : 10, step = (toLeft ? -1 : 1) * (view.getWidth() - 20) / 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
        TestSupport.settle();
    }
}
