package tools.soft.safegallerylock.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import catalog.CatalogServer;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** The shell tests' set-up: the app's static state back to a fresh start, and the catalog on loopback. */
final class Shell {
    private Shell() {
    }

    /** A fresh install: the static state reset, the storage mounted, the recovery setup done (else the main screen
     * opens it on top). */
    static void freshStart() throws Exception {
        reset();
        TestSupport.mountStorage();
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putString("recovery_mail", "a@b.c");
    }

    /** Clears what the app keeps in static fields: they outlive a Robolectric test (PrefsStore keeps its preferences). */
    static void reset() throws Exception {
        Field prefs = PrefsStore.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AppConfig.exitItems = new ArrayList<>();
        AppConfig.privacyLink = "";
        AppConfig.acLink = "";
        PasswordLockActivity.lockRequired = false;
        PasswordLockActivity.ignorePauseLock = false;
        PasswordLockActivity.loginChecked = false;
    }

    /** Starts the catalog stand-in on a free loopback port with the project's data and points the app at it. */
    static CatalogServer catalog() throws Exception {
        CatalogServer server = CatalogServer.start(0, new File("stubs/catalog"));
        AppConfig.BASE_URL = server.baseUrl();
        return server;
    }

    /** Taps a drawer item of the main screen and returns what it started (the app acts 100 ms later). */
    static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(main).getNextStartedActivity();
        return started;
    }

    /** Builds and shows the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
