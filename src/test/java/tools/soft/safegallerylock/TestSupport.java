package tools.soft.safegallerylock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import catalog.CatalogServer;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** What the tests share: a fresh app, storage, the catalog, moving between screens, the keypad, the looper, gestures,
 * the locker rows and drawing the screen. */
public final class TestSupport {
    private TestSupport() {
    }

    public static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Environment.getExternalStorageDirectory();
    }

    /** A fresh install: the app's static state, which outlives a Robolectric test, reset (PrefsStore keeps its
     * preferences, the scanners the storage roots of the first test that used them), the storage mounted, the
     * permissions granted and the phone's media store in place. With a recovery mail the recovery setup is done
     * (else the main screen opens it on top). Returns the mounted storage. */
    public static File freshApp(String recoveryMail) {
        File sd = mountStorage();
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        PathUtils.primaryStorage = sd;
        VideoScanner.externalStorage = sd;
        ReflectionHelpers.setStaticField(PathUtils.class, "storageRoots", null);
        ReflectionHelpers.setStaticField(VideoScanner.class, "storageRoots", null);
        AppConfig.exitItems = new ArrayList<>();
        AppConfig.privacyLink = "";
        AppConfig.acLink = "";
        PasswordLockActivity.lockRequired = false;
        PasswordLockActivity.ignorePauseLock = false;
        PasswordLockActivity.loginChecked = false;
        ShadowVibrator.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        if (recoveryMail != null)
            PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putString("recovery_mail", recoveryMail);
        return sd;
    }

    /** Starts the catalog stand-in on a free loopback port with the project's data and points the app at it. */
    public static CatalogServer catalog() throws Exception {
        CatalogServer server = CatalogServer.start(0, new File("stubs/catalog"));
        AppConfig.BASE_URL = server.baseUrl();
        return server;
    }

    public static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The screen the user lands on: 'from' pauses, the activity it started last comes up, then 'from' stops
     * (Android's order). */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        idle();
        return to;
    }

    public static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
    }

    /** Taps a view whose click runs after the rey ripple (posted with a delay). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the visible view showing exactly this text (views the layouts give no id). */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle();
            return true;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    /** Presses the positive button of a rey dialog. */
    public static void confirm(Dialog dialog) {
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        idle();
    }

    /** Taps keypad keys in a container of 12 keys tagged 1..12: digits, 'B' back/clear (10), 'N' next/ok (12). */
    public static void typeKeys(ViewGroup keyContainer, String keys) {
        for (char c : keys.toCharArray()) {
            int tag = c == '0' ? 11 : c == 'B' ? 10 : c == 'N' ? 12 : c - '0';
            for (int i = 0; i < keyContainer.getChildCount(); i++) {
                View key = keyContainer.getChildAt(i);
                if (String.valueOf(tag).equals(String.valueOf(key.getTag()))) {
                    key.performClick();
                    break;
                }
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work posts back to it), or fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs 1 s of the main looper's clock, for animations and delayed posts. */
    public static void settle() {
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lockedfiles rows that match, in the order they were added: the columns joined by '|', the storage
     * root shown as ~. */
    public static List<String> rows(String columns, String where, String... args) {
        SQLiteDatabase db = new LockedFilesDb(RuntimeEnvironment.getApplication()).helper.getReadableDatabase();
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select " + columns + " from lockedfiles" + (where == null ? "" : " where " + where)
                + " order by rowid", args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < c.getColumnCount(); i++) row.append('|').append(c.getString(i));
                rows.add(row.toString().replace(Environment.getExternalStorageDirectory().getPath(), "~"));
            }
        }
        db.close();
        return rows;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Measures, lays out and draws a window's view (an activity's decor view, a dialog's) as a frame does (needs NATIVE graphics). */
    public static Bitmap draw(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The start's picture of a screen, in target/&lt;name&gt;.png. */
    public static File picture(Activity activity, String name) throws Exception {
        File file = new File("target/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
