package tools.soft.safegallerylock.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import catalog.CatalogServer;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** Storage, the locker database and the media provider of a device, shared by the video tests. */
public abstract class VideoTestBase {
    /** The device's "media" provider: records what the app asks it to forget. */
    public static class FakeMedia extends ContentProvider {
        static final List<String> deleted = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public int delete(Uri uri, String where, String[] args) { deleted.add(where); return 1; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    CatalogServer server;
    File sd;

    @Before
    public void setUpStorage() throws Exception {
        server = CatalogServer.start(0, new File("stubs/catalog"));
        AppConfig.BASE_URL = server.baseUrl();
        sd = TestSupport.mountStorage();
        // The scanners keep the storage roots of the first test that used them: point them at this test's storage.
        VideoScanner.externalStorage = sd;
        PathUtils.primaryStorage = sd;
        for (Class<?> c : new Class<?>[] {VideoScanner.class, PathUtils.class}) {
            Field roots = c.getDeclaredField("storageRoots");
            roots.setAccessible(true);
            roots.set(null, null);
        }
        FakeMedia.deleted.clear();
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("recovery_mail", "me@example.com");
        prefs.putInt("check_password_type", 0);
        prefs.putString(PrefsStore.keyLanguage, "");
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

    /** Rows of lockedfiles as "fileid|filepath|filename|thumbnailpath|duration|filesize|type|TAG". */
    static List<String> rows(String where) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = new LockedFilesDb(RuntimeEnvironment.getApplication()).helper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from lockedfiles where " + where + " order by fileid", null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
            out.add(row.toString());
        }
        c.close();
        db.close();
        return out;
    }

    static ActivityController<VideoChildListHiddenActivity> folderScreen(String name, String... folders) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChildListHiddenActivity.class)
                .putExtra("foldername", name)
                .putStringArrayListExtra("allfolders", new ArrayList<>(Arrays.asList(folders)));
        return Robolectric.buildActivity(VideoChildListHiddenActivity.class, intent).setup();
    }

    /** Starts the activity that the given one started last, as Android would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent);
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        TestSupport.idle();
    }

    /** The rey dialog the activity shows under the given tag. */
    static Dialog reyDialog(AppCompatActivity activity, String tag) {
        TestSupport.idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void confirm(Dialog dialog) {
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Clicks the visible view showing exactly this text. */
    static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
