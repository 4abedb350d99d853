/*
 * Tests the exit screen that the main screen opens on back press, and the catalog fetch that fills
 * its app list. pressBack and backToMain drive the two activities' lifecycles by hand: the main
 * screen pauses while ExitActivity runs, then receives the exit screen's result code before it
 * resumes. names draws the exit screen before reading its rows, because rows appear only after a
 * layout pass. The static AppConfig fields filled by the app's fetches are shared between screens,
 * so the tests wait on them instead of reading them at once.
 */
package tools.soft.safegallerylock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import catalog.CatalogServer;
import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.LoginActivity;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.splash.ExitActivity;
import tools.soft.safegallerylock.splash.common.AppConfig;
import tools.soft.safegallerylock.splash.model.AppInfo;
import tools.soft.safegallerylock.splash.network.AppLoader;

/** The exit screen and the catalog server behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitAndCatalogTest {
    /**
     * The expected app names in catalog order; both the exit list and AppConfig.exitItems must
     * match this order.
     */
    private static final List<String> APPS = Arrays.asList("Notes Lock", "Call Recorder", "QR Scanner");

    /**
     * Kept as fields so pressBack and backToMain can step both activities through pause, result
     * and resume.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ExitActivity> exit;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp("a@b.c");
    }

    /** Back on the main screen: it pauses under the exit screen it started for request 1010. */
    private ExitActivity pressBack() {
        main.get().onBackPressed();
        // Taking the next started-for-result intent consumes it, so each pressBack sees only the
        // exit screen it has just started.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(1010, started.requestCode);
        // The main screen is paused before the exit screen is built, in the same order Android
        // uses when one activity covers another.
        main.pause();
        exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup();
        return exit.get();
    }

    /** The exit screen has finished: the main screen gets its result and comes back. */
    private void backToMain() {
        assertTrue(exit.get().isFinishing());
        exit.pause();
        // Hands the exit screen's result code to the main screen's onActivityResult under the exit
        // intent, with no result data.
        shadowOf(main.get()).receiveResult(exit.getIntent(), shadowOf(exit.get()).getResultCode(), null);
        exit.stop().destroy();
        // After Quit the main screen finishes in response to the result and is not resumed.
        if (!main.get().isFinishing()) main.resume();
    }

    private static List<String> names(ExitActivity screen) throws Exception {
        // Drawing first lays the RecyclerView out; before that it has no child rows to read.
        TestSupport.draw(screen.getWindow().getDecorView());
        RecyclerView list = screen.findViewById(R.id.exitAppList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(TestSupport.texts(list.getChildAt(i)).replaceAll("^ \\[|\\]$", ""));
        return names;
    }

    @Test
    public void exitScreenListsTheCatalogAppsStayReturnsQuitCloses() throws Exception {
        CatalogServer server = TestSupport.catalog();
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // Until all three catalog entries have arrived, the exit list could open short or
            // empty.
            TestSupport.waitFor(() -> AppConfig.exitItems.size() == 3);

            ExitActivity screen = pressBack();
            assertEquals(APPS, names(screen));
            ((RecyclerView) screen.findViewById(R.id.exitAppList)).getChildAt(1).performClick();
            Intent open = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=tools.soft.callrecorder", open.getDataString());

            screen.findViewById(R.id.btnExitStay).performClick();
            backToMain();
            assertFalse(main.get().isFinishing());
            assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // back without the lock dialog

            // A second exit screen opened with a second back press: Quit now finishes the main
            // screen.
            pressBack().findViewById(R.id.btnExitQuit).performClick();
            backToMain();
            assertTrue(main.get().isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void atStartTheExitListIsFetchedAndTheTokenPosted() throws Exception {
        CatalogServer server = TestSupport.catalog();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The token flag is false beforehand, which shows that the later true comes from this
            // start.
            assertFalse(AppConfig.getBooleanPref(app, "token"));
            Robolectric.buildActivity(LoginActivity.class).setup();
            // The token post and the exit list fetch both run on start; the test waits for both
            // before checking the fields.
            TestSupport.waitFor(() -> AppConfig.getBooleanPref(app, "token") && AppConfig.exitItems.size() == 3);
            assertEquals("Notes Lock", AppConfig.exitItems.get(0).getName());
            assertEquals(server.baseUrl() + "privacy.html", AppConfig.privacyLink);
            assertEquals("https://play.google.com/store/apps/developer?id=Soft+Tools", AppConfig.acLink);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheCatalogTheAppGoesOnWithAnEmptyListAndFetchesItWhenOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be put back once the main screen has been built
        // offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup();

        // Port 0 gets a free port; stopping the server at once leaves BASE_URL pointing at an
        // address where nothing answers, so the fetch fails.
        CatalogServer down = CatalogServer.start(0, new File("stubs/catalog"));
        down.stop();
        AppConfig.BASE_URL = down.baseUrl();
        // The wait below compares references, so it relies on the fetch assigning a new list, even
        // an empty one, rather than editing this one.
        ArrayList<AppInfo> before = AppConfig.exitItems;
        shadowOf(cm).setActiveNetworkInfo(online);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Going back online sends the connectivity broadcast, which makes the main screen fetch
        // the list again.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        TestSupport.waitFor(() -> AppConfig.exitItems != before); // the main screen's fetch failed
        assertTrue(AppConfig.exitItems.isEmpty());
        ExitActivity screen = pressBack();
        // With the fetch failed, the exit screen still opens, with zero rows.
        assertEquals(0, names(screen).size());

        CatalogServer server = TestSupport.catalog();
        try {
            // With a live catalog, the same broadcast reaches the open exit screen, and its list
            // fills while it is showing.
            RuntimeEnvironment.getApplication().sendBroadcast(change);
            // The wait reads the adapter's item count rather than the child views, which exist
            // only after a layout pass.
            TestSupport.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.exitAppList)).getAdapter().getItemCount() == 3);
            assertEquals(APPS, names(screen));
        } finally {
            server.stop();
        }
    }

    @Test
    public void appLoaderKeepsTheIconLinkAndRefusesAnIncompleteList() throws Exception {
        JSONArray data = new JSONObject(new String(Files.readAllBytes(new File("stubs/catalog/tools_exit.json").toPath())))
                .getJSONArray("data");
        // The third entry's icon link comes back exactly as the file has it, with the {base}
        // marker left unreplaced.
        assertEquals("{base}icon.png", new AppLoader().parseApps(data).get(2).getIconLink());

        data.getJSONObject(1).remove("icon_link");
        // One entry without icon_link makes parseApps return null for the whole list, not a list
        // that is one entry shorter.
        assertNull(new AppLoader().parseApps(data));
        // An empty array gives an empty list, not null.
        assertEquals(0, new AppLoader().parseApps(new JSONArray()).size());
    }
}
