/*
 * Starts the catalog server from stubs/catalog and points AppConfig.BASE_URL at it. It then mounts
 * storage and drives LoginActivity through its full setup. The test prints the visible texts,
 * saves a PNG, and checks for the twelve keypad keys and the create-PIN prompt.
 */
package tools.soft.safegallerylock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import catalog.CatalogServer;
import tools.soft.safegallerylock.gallery.gallerylock.LoginActivity;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** The start: the manifest's Application, then the launcher, LoginActivity; prints its texts and saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsCreatePinScreen() throws Exception {
        // Port 0 lets the server take any free port; baseUrl reports the one it chose.
        CatalogServer server = CatalogServer.start(0, new File("stubs/catalog"));
        try {
            AppConfig.BASE_URL = server.baseUrl();
            TestSupport.mountStorage();
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("First screen:" + TestSupport.texts(activity.getWindow().getDecorView()));
            System.out.println("Picture: " + TestSupport.picture(activity, "start").getAbsolutePath());
            // Twelve children are the 4×3 keypad.
            assertEquals(12, ((ViewGroup) activity.findViewById(R.id.keyContainer)).getChildCount());
            assertEquals(activity.getString(R.string.create_password_4_8),
                    ((TextView) activity.findViewById(R.id.txtDisplay)).getText().toString());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
