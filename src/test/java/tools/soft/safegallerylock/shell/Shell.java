package tools.soft.safegallerylock.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import tools.soft.safegallerylock.R;

/** The main screen's drawer, for the shell tests. */
final class Shell {
    private Shell() {
    }

    /** Taps a drawer item of the main screen and returns what it started (the app acts 100 ms later). */
    static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(main).getNextStartedActivity();
        return started;
    }
}
