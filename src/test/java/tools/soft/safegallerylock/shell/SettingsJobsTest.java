/*
 * Tests the settings screen reached from the main screen's drawer: a theme colour and a language,
 * each confirmed in a dialog. openSettings builds a main screen, taps its settings item and builds
 * SettingActivity from the intent that tap started. After a choice is confirmed, results are read
 * from PrefsStore and from the screen started next through TestSupport.next. The last test calls
 * PasswordLockActivity.getThemeStyle directly to check how a stored colour picks a theme style.
 */
package tools.soft.safegallerylock.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.gallerylock.SettingActivity;
import tools.soft.safegallerylock.gallery.language.LanguageActivity;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;
import tools.soft.safegallerylock.gallery.util.ThemeSettings;

/** Settings: the theme colour and the language, each from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp("a@b.c");
        // The tests run offline, so no catalog server is needed.
        TestSupport.offline();
    }

    private ActivityController<SettingActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen is built from the very intent the drawer item started.
        return Robolectric.buildActivity(SettingActivity.class, Shell.drawer(main, R.id.drawer_setting)).setup();
    }

    @Test
    public void themeColourIsStoredAndMainScreenComesBackInIt() throws Exception {
        ActivityController<SettingActivity> screen = openSettings();
        SettingActivity settings = screen.get();
        Context app = RuntimeEnvironment.getApplication();
        // Recorded so the cancelled choice below can be shown to leave the style unchanged.
        int before = ThemeSettings.getInstance().getStyle();

        settings.findViewById(R.id.ivRed).performClick();
        // Red is picked and then cancelled: the style stays the same and the settings screen stays
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
        TestSupport.idle();
        assertEquals(before, ThemeSettings.getInstance().getStyle());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.ivPurple).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();
        TestSupport.idle();
        // OK stores the colour value of purple_500 under pref_key_style and closes settings.
        assertEquals(app.getColor(R.color.purple_500), PrefsStore.getInstance(app).getInt("pref_key_style", 0));
        assertTrue(settings.isFinishing());

        MainActivity main = TestSupport.next(screen, MainActivity.class).get();
        // The restarted main screen takes its dark primary colour from purple_700 when purple_500
        // is stored.
        assertEquals(app.getColor(R.color.purple_700), ThemeColors.getPrimaryDarkColor(main));
    }

    @Test
    public void languageIsStoredAppliedAndMarkedNextTime() throws Exception {
        ActivityController<SettingActivity> settings = openSettings();
        settings.get().findViewById(R.id.rlChooseLanguage).performClick();
        TestSupport.idle();
        // Choose language leads to LanguageActivity, which is taken from the settings screen's
        // next started intent.
        ActivityController<LanguageActivity> screen = TestSupport.next(settings, LanguageActivity.class);
        LanguageActivity language = screen.get();
        ListView list = language.findViewById(R.id.language_list);
        assertTrue(list.isItemChecked(0)); // English when nothing was chosen yet

        // Position 3 with id 3 selects the fourth row.
        list.performItemClick(list.getChildAt(3), 3, 3); // French
        language.findViewById(R.id.btn_done).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the check boxes' animation
        confirm.findViewById(R.id.btnOk).performClick();
        TestSupport.idle();

        // Confirming stores "fr", changes the default Locale, and restarts the main screen with a
        // French configuration.
        assertEquals("fr", PrefsStore.getInstance(language).getString(PrefsStore.keyLanguage, ""));
        assertEquals("fr", Locale.getDefault().getLanguage());
        MainActivity main = TestSupport.next(screen, MainActivity.class).get();
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());

        // A fresh LanguageActivity with no intent marks the row from the stored choice alone.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView marked = again.findViewById(R.id.language_list);
        // Waits out the check box animation before the checked state is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(marked.isItemChecked(3));
        assertFalse(marked.isItemChecked(0));

        marked.getChildAt(0).findViewById(R.id.check).performClick(); // English's check box, not its row
        again.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Read right after OK without idling, so the choice is stored within the click itself.
        assertEquals("en", PrefsStore.getInstance(again).getString(PrefsStore.keyLanguage, ""));
    }

    @Test
    public void themeFollowsTheStoredColour() {
        Context c = RuntimeEnvironment.getApplication();
        // ThemeSettings has to be initialised before getInstance is used.
        ThemeSettings.init(c);
        // With nothing stored, the orange theme is the default.
        assertEquals(R.style.AppTheme_orange, PasswordLockActivity.getThemeStyle(c)); // nothing stored yet
        ThemeSettings.getInstance().setStyle(0xff123456);
        // Storing 0xff123456 switches the result to AppTheme_Green, so a stored value overrides
        // the default.
        assertEquals(R.style.AppTheme_Green, PasswordLockActivity.getThemeStyle(c));
    }
}
