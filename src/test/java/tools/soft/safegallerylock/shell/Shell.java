package tools.soft.safegallerylock.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

/** The shell tests' set-up: a fresh start, and the main screen's drawer. */
final class Shell {
    private Shell() {
    }

    /** A fresh install: the static state reset, the storage mounted, the recovery setup done (else the main screen
     * opens it on top). */
    static void freshStart() throws Exception {
        TestSupport.freshApp();
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putString("recovery_mail", "a@b.c");
    }

    /** Taps a drawer item of the main screen and returns what it started (the app acts 100 ms later). */
    static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(main).getNextStartedActivity();
        return started;
    }
}
