package tools.soft.safegallerylock.video;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import catalog.CatalogServer;
import tools.soft.safegallerylock.FakeMedia;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

/** Storage, the locker database and the media provider of a device, shared by the video tests. */
public abstract class VideoTestBase {
    CatalogServer server;
    File sd;

    @Before
    public void setUpStorage() throws Exception {
        server = TestSupport.catalog();
        sd = TestSupport.freshApp();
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

    /** The rey dialog the activity shows under the given tag. */
    static Dialog reyDialog(AppCompatActivity activity, String tag) {
        TestSupport.idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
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
