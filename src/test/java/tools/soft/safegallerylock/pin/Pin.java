/*
 * Shared helpers for the PIN tests, built on the app's LoginDb and PrefsStore. They write and read
 * logininfo rows, where TAG 0 is the real PIN and TAG 1 the fake one, and name the activity a
 * screen asked to start without consuming it. They also run a Home-and-back lifecycle and find the
 * keypad lock dialog shown over a given screen.
 */
package tools.soft.safegallerylock.pin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.util.LoginDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

/** What the PIN tests share: PIN rows, the screen started, leaving and coming back, the lock dialog. */
final class Pin {
    private Pin() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static PrefsStore prefs() {
        return PrefsStore.getInstance(app());
    }

    /**
     * Stores a PIN the way the app reads it back; the date column only needs to be filled.
     */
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
        // Rows come back in table order, which is how the tests see a replaced PIN land at the
        // end.
        try (Cursor c = new LoginDb(app()).helper.getReadableDatabase().rawQuery("select password, TAG from logininfo", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getInt(1));
        }
        return rows;
    }

    static String started(Activity from) {
        // Peeking leaves the intent queued, so a test can call this and still take the intent with
        // next().
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // The regex drops everything up to the last dot, for example
        // .gallery.gallerylock.MainActivity gives MainActivity; an intent with no component yields
        // its action instead.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Leaves the app with Home and comes back to the same screen. */
    static void leaveAndReturn(ActivityController<?> screen) {
        // Pause and stop, then restart and resume, is the lifecycle a Home press and a return
        // produce.
        screen.pause().stop();
        screen.restart().resume();
        TestSupport.idle();
    }

    /** The lock dialog the screen shows, or null. */
    static Dialog lockDialog(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing, belong to this screen and hold the keypad, so a stale dialog
        // or one from another screen is not taken for the lock.
        return dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen
                && dialog.findViewById(R.id.keyContainer) != null ? dialog : null;
    }

    static ViewGroup keys(Activity activity) {
        return activity.findViewById(R.id.keyContainer);
    }

    /**
     * The length of the latest vibration; the refusal tests expect 400 ms.
     */
    static long vibratedMs() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }
}
