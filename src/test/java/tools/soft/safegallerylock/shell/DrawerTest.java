/*
 * Checks that the main screen's drawer opens from the toolbar and that each drawer item starts the
 * expected intent or screen. The test starts a catalog server and builds the main activity. It
 * waits until the startup fetch has filled AppConfig.acLink, then opens the drawer by clicking the
 * toolbar's image buttons. Each item is tapped through Shell.drawer, which returns the next
 * started intent, so every intent is read right after its own tap. The server is stopped in a
 * finally block, so a failed assertion doesn't leave it running.
 */
package tools.soft.safegallerylock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import catalog.CatalogServer;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.HelpActivity;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.gallerylock.SettingActivity;
import tools.soft.safegallerylock.splash.WebActivityp;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** The main screen's drawer: it opens from the toolbar, and each item leads where it says. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test begins from the app state TestSupport.freshApp prepares, so nothing stored by
        // an earlier test leaks in.
        TestSupport.freshApp("a@b.c");
    }

    @Test
    public void drawerItemsLeadWhereTheySay() throws Exception {
        // The server has to be up before the main activity is built, because the activity's
        // startup fetch goes to it.
        CatalogServer server = TestSupport.catalog();
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The like item is expected below to carry the same developer link that this field
            // holds once filled, so the test blocks until it is non-empty.
            TestSupport.waitFor(() -> !AppConfig.acLink.isEmpty());

            Toolbar toolbar = main.findViewById(R.id.main_toolbar);
            // Clicking every ImageButton child reaches the toolbar's navigation button without
            // needing its id.
            for (int i = 0; i < toolbar.getChildCount(); i++)
                if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
            DrawerLayout drawer = main.findViewById(R.id.main_dl);
            View decor = main.getWindow().getDecorView();
            // The bitmap matches the decor view's size, so each draw below renders the whole
            // window and moves the drawer's slide forward.
            Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            // At most 40 rounds of 20 ms, which is 800 ms of looper time; the loop stops as soon
            // as the drawer reports open.
            for (int i = 0; i < 40 && !drawer.isDrawerOpen(Gravity.START); i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                decor.draw(canvas);
            }
            assertTrue(drawer.isDrawerOpen(Gravity.START));

            // Rate opens the app's own store entry through the market scheme.
            Intent rate = Shell.drawer(main, R.id.drawer_rate);
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=tools.soft.safegallerylock", rate.getDataString());

            // Share wraps an ACTION_SEND intent in a chooser; the inner intent is carried in
            // EXTRA_INTENT.
            Intent chooser = Shell.drawer(main, R.id.drawer_share);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=tools.soft.safegallerylock",
                    share.getStringExtra(Intent.EXTRA_TEXT));
            // EXTRA_STREAM holds a file Uri, and its path is read back from disk to check the
            // banner that was written.
            File banner = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            byte[] png = Files.readAllBytes(banner.toPath());
            // Bytes 1 to 3 of any PNG file are the ASCII letters of its signature, so this passes
            // only if a real PNG image was saved.
            assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

            // The privacy intent is launched into WebActivityp, and its WebView must have loaded
            // the privacy page from the catalog server's base URL.
            WebActivityp privacy = Robolectric.buildActivity(WebActivityp.class, Shell.drawer(main, R.id.drawer_privacy)).setup().get();
            assertEquals(server.baseUrl() + "privacy.html",
                    shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

            Intent like = Shell.drawer(main, R.id.drawer_like);
            assertEquals(Intent.ACTION_VIEW, like.getAction());
            assertEquals("https://play.google.com/store/apps/developer?id=Soft+Tools", like.getDataString());

            Intent help = Shell.drawer(main, R.id.drawer_help);
            assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
            HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
            // The help screen's rendered text has to mention the 4-digit PIN.
            assertTrue(TestSupport.texts(helpScreen.getWindow().getDecorView()).contains("4-digit PIN"));
            helpScreen.findViewById(R.id.btnBack).performClick();
            // Its back button finishes the help screen instead of starting another one.
            assertTrue(helpScreen.isFinishing());

            assertEquals(SettingActivity.class.getName(), Shell.drawer(main, R.id.drawer_setting).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
