package tools.soft.safegallerylock.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rey.material.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import catalog.CatalogServer;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.gallerylock.VideoFolderFragment;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

/** Storage, the locker database and the media provider of a device, shared by the video tests. */
public abstract class VideoTestBase {
    CatalogServer server;
    File sd;

    @Before
    public void setUpStorage() throws Exception {
        server = TestSupport.catalog();
        sd = TestSupport.freshApp("me@example.com");
        // AsyncTask work runs at once: the folder grid would otherwise read the list a reload rewrites on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A video as the lock task leaves it: the file named by its id in the folder, and its row. */
    File lockVideo(String folder, String name, String id) throws Exception {
        File file = write(new File(sd, ".GalleryLocker/Videos/" + folder + "/" + id), 100);
        ContentValues v = new ContentValues();
        v.put("fileid", id);
        v.put("filepath", folder);
        v.put("filename", name);
        v.put("thumbnailpath", file.getAbsolutePath());
        v.put("duration", "00:05");
        v.put("filesize", "100 B");
        v.put("type", "video");
        v.put("TAG", 0);
        new LockedFilesDb(RuntimeEnvironment.getApplication()).insertRecord(v, "lockedfiles");
        return file;
    }

    /** The main screen on its videos tab. */
    static ActivityController<MainActivity> mainOnVideosTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) ((ViewGroup) main.get().findViewById(R.id.main_tpi)).getChildAt(0)).getChildAt(1).performClick();
        TestSupport.idle();
        return main;
    }

    /** The video folders' grid of the main screen. */
    static GridView folderGrid(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VideoFolderFragment) return f.getView().findViewById(R.id.imageGrid);
        return null;
    }

    /** A folder screen opened as the user opens it: a tap on its tile in the main screen's videos tab. */
    static ActivityController<VideoChildListHiddenActivity> folderScreen(String name) throws Exception {
        ActivityController<MainActivity> main = mainOnVideosTab();
        GridView grid = folderGrid(main.get());
        for (int i = 0; i < grid.getChildCount(); i++)
            if (TestSupport.texts(grid.getChildAt(i)).contains("[" + name + "]")) TestSupport.tap(grid, i);
        return TestSupport.next(main, VideoChildListHiddenActivity.class);
    }

    /** A new folder, made with the add button of the main screen's videos tab, which opens it. */
    static ActivityController<VideoChildListHiddenActivity> newFolder(String name) throws Exception {
        ActivityController<MainActivity> main = mainOnVideosTab();
        main.get().findViewById(R.id.btnAddFolder).performClick();
        Dialog dialog = reyDialog(main.get(), "aa");
        ((EditText) dialog.findViewById(R.id.custom_et_password)).setText(name);
        TestSupport.confirm(dialog);
        // the folder is made once the interstitial is closed
        TestSupport.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        return TestSupport.next(main, VideoChildListHiddenActivity.class);
    }

    /** The rey dialog the activity shows under the given tag. */
    static Dialog reyDialog(AppCompatActivity activity, String tag) {
        TestSupport.idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
