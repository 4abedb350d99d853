package tools.soft.safegallerylock.pin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.util.LoginDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

/** What the PIN tests share: a fresh, offline install, PIN rows, moving between screens, the lock dialog. */
final class Pin {
    private Pin() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh app (static state reset, storage mounted), offline. */
    static void freshInstall() throws Exception {
        TestSupport.freshApp();
        TestSupport.offline();
        ShadowVibrator.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static PrefsStore prefs() {
        return PrefsStore.getInstance(app());
    }

    static void addPin(String pin, int tag) {
        ContentValues values = new ContentValues();
        values.put("password", pin);
        values.put("datetxt", "now");
        values.put("TAG", tag);
        new LoginDb(app()).insertRecord(values, "logininfo");
    }

    /** The logininfo rows as "pin:TAG". */
    static List<String> pins() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new LoginDb(app()).helper.getReadableDatabase().rawQuery("select password, TAG from logininfo", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getInt(1));
        }
        return rows;
    }

    /** The screen the user lands on: 'from' pauses, the started one comes up, then 'from' stops (Android's order). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(ActivityController<?> from) throws Exception {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        from.stop();
        TestSupport.idle();
        return to;
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Leaves the app with Home and comes back to the same screen. */
    static void leaveAndReturn(ActivityController<?> screen) {
        screen.pause().stop();
        screen.restart().resume();
        TestSupport.idle();
    }

    /** The lock dialog the screen shows, or null. */
    static Dialog lockDialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen
                && dialog.findViewById(R.id.keyContainer) != null ? dialog : null;
    }

    static ViewGroup keys(Activity activity) {
        return activity.findViewById(R.id.keyContainer);
    }

    /** Taps a view whose click runs after the rey ripple (posted with a delay). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static long vibratedMs() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }
}
