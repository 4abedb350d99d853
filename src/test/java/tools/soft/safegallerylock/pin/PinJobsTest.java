/*
 * Runs the PIN jobs end to end under Robolectric: creating the first PIN, logging in with the real
 * or the fake PIN, the lock dialog after a return, forgot-PIN, recovery setup, and changing or
 * adding PINs in settings. Each test seeds logininfo rows and prefs through Pin, types on the
 * keypad with typeKeys (digits, with N for the next key), and follows the started intents from
 * screen to screen with next(). Results are read from the stored rows, the prefs, the toasts and
 * the text each screen shows.
 */
package tools.soft.safegallerylock.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tools.soft.safegallerylock.TestSupport.next;
import static tools.soft.safegallerylock.TestSupport.tap;
import static tools.soft.safegallerylock.TestSupport.text;
import static tools.soft.safegallerylock.TestSupport.texts;
import static tools.soft.safegallerylock.TestSupport.typeKeys;
import static tools.soft.safegallerylock.pin.Pin.keys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.support.design.widget.NavigationView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.TestSupport;
import tools.soft.safegallerylock.gallery.gallerylock.FakePasscode;
import tools.soft.safegallerylock.gallery.gallerylock.ForgetPasswordActivity;
import tools.soft.safegallerylock.gallery.gallerylock.LoginActivity;
import tools.soft.safegallerylock.gallery.gallerylock.MainActivity;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordChangeActivity;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordRecoveryActivity;
import tools.soft.safegallerylock.gallery.gallerylock.SettingActivity;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;

/** The PIN, lock and recovery jobs, each driven as the user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same reset app with no network.
        TestSupport.freshApp(null);
        TestSupport.offline();
    }

    @Test
    public void createPinOnFreshInstallOpensMainScreen() throws Exception {
        // With no PIN stored, the login screen starts in create mode.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity screen = login.get();
        assertEquals(screen.getString(R.string.create_password_4_8), text(screen, R.id.txtDisplay));
        // Four digits and the next key lead to the confirm step; the same entry again saves the
        // PIN.
        typeKeys(keys(screen), "1234N");
        assertEquals(screen.getString(R.string.re_enter_password), text(screen, R.id.txtDisplay));
        typeKeys(keys(screen), "1234N");

        // The first PIN is stored as the real one, TAG 0.
        assertEquals(Collections.singletonList("1234:0"), Pin.pins());
        assertEquals(screen.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("MainActivity", Pin.started(screen));
        // Taking the queued intent and finding none behind it shows MainActivity was started only
        // once.
        Shadows.shadowOf(screen).getNextStartedActivity();
        assertNull("MainActivity started once", Pin.started(screen));
    }

    /**
     * Adds one lockedfiles row of type image whose folder name is its id and path; the TAG decides
     * which mode lists it.
     */
    private static void addImageFolder(String folder, int tag) {
        ContentValues values = new ContentValues();
        values.put("fileid", folder);
        values.put("filepath", folder);
        values.put("filename", "/x/" + folder + ".jpg");
        values.put("thumbnailpath", "");
        values.put("type", "image");
        values.put("TAG", tag);
        new LockedFilesDb(Pin.app()).insertRecord(values, "lockedfiles");
    }

    /** Logs in on the login screen and comes to the main screen; returns it once its image folders are listed. */
    private static MainActivity logIn(String pin, String expectedFolder) throws Exception {
        // A stored recovery mail keeps the main screen from opening recovery setup first.
        Pin.prefs().putString("recovery_mail", "me@example.org");
        // Holiday belongs to the real mode and Decoy to the fake one, so the folder shown tells
        // which mode opened.
        addImageFolder("Holiday", 0);
        addImageFolder("Decoy", 1);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(login.get().getString(R.string.enter_password), text(login.get(), R.id.txtDisplay));
        // Login accepts the PIN without the next key.
        typeKeys(keys(login.get()), pin);
        assertTrue(login.get().isFinishing());
        final MainActivity main = next(login, MainActivity.class).get();
        assertNull("MainActivity started once", Pin.started(main));
        // The folders are listed some time after the screen opens, so the test waits for the
        // expected name.
        TestSupport.waitFor(() -> texts(main.getWindow().getDecorView()).contains(expectedFolder));
        return main;
    }

    @Test
    public void logInWithPinOpensNormalMode() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        MainActivity main = logIn("1234", "Holiday");
        // The chosen mode is kept in prefs: 0 after the real PIN.
        assertEquals(0, Pin.prefs().getInt("check_password_type", -1));
        assertFalse(texts(main.getWindow().getDecorView()).contains("Decoy"));
        // Settings in the drawer show only in the real mode.
        assertTrue(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.drawer_setting).isVisible());
    }

    @Test
    public void logInWithFakePinOpensFakeMode() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        MainActivity main = logIn("9999", "Decoy");
        // The fake PIN records mode 1 and hides the real folders and settings.
        assertEquals(1, Pin.prefs().getInt("check_password_type", -1));
        assertFalse(texts(main.getWindow().getDecorView()).contains("Holiday"));
        assertFalse(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.drawer_setting).isVisible());
    }

    @Test
    public void returningToTheAppAsksForThePinAgain() throws Exception {
        Pin.addPin("1234", 0);
        Pin.prefs().putString("recovery_mail", "me@example.org");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        typeKeys(keys(login.get()), "1234");
        ActivityController<MainActivity> main = next(login, MainActivity.class);
        assertNull(Pin.lockDialog(main.get()));

        // Leaving with Home and coming back must bring up the lock dialog over the same screen.
        Pin.leaveAndReturn(main);
        Dialog dialog = Pin.lockDialog(main.get());
        assertNotNull(dialog);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.get().getString(R.string.enter_password)));
        typeKeys(dialog.findViewById(R.id.keyContainer), "1234");
        // The right PIN closes the dialog and keeps the screen open.
        assertFalse(dialog.isShowing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void forgotPinLeadsToANewPin() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        // The recovery question and answer live in prefs, and the forgot screen shows that
        // question.
        Pin.prefs().putString("recovery_que", "In which city were you born?");
        Pin.prefs().putString("recovery_ans", "Lyon");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.forget_password).performClick();
        ActivityController<ForgetPasswordActivity> forget = next(login, ForgetPasswordActivity.class);
        Activity screen = forget.get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("In which city were you born?"));
        ((com.rey.material.widget.EditText) screen.findViewById(R.id.etAnswer)).setText("Lyon");
        screen.findViewById(R.id.btnDone).performClick();
        // A matching answer ends the forgot screen and opens login in create mode.
        assertTrue(screen.isFinishing());

        ActivityController<LoginActivity> newPin = next(forget, LoginActivity.class);
        assertEquals(screen.getString(R.string.create_password_4_8), text(newPin.get(), R.id.txtDisplay));
        // Both entries go in one string: the PIN with next, then its repeat with next.
        typeKeys(keys(newPin.get()), "5678N5678N");
        // The old real PIN is gone, the fake one stays, and the new PIN is added as TAG 0 at the
        // end.
        assertEquals(Arrays.asList("9999:1", "5678:0"), Pin.pins());
        assertEquals("MainActivity", Pin.started(newPin.get()));
    }

    @Test
    public void recoverySetupOpensOnFirstMainScreenAndFromSettings() throws Exception {
        // The recovery screen lists device accounts, so one is added for it to choose.
        Shadows.shadowOf(AccountManager.get(Pin.app())).addAccount(new Account("me@example.org", "com.google"));
        Pin.addPin("1234", 0);
        // With no recovery mail saved, opening the main screen sends the user to recovery setup.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<PasswordRecoveryActivity> recovery = next(main, PasswordRecoveryActivity.class);
        Activity screen = recovery.get();
        android.widget.ListView accounts = screen.findViewById(R.id.mailids_listview);
        accounts.getChildAt(0).performClick();
        ((com.rey.material.widget.Spinner) screen.findViewById(R.id.spSecurityQuestion)).setSelection(2);
        ((com.rey.material.widget.EditText) screen.findViewById(R.id.etAnswer)).setText("Lyon");
        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
        // Done saves the mail, question and answer to prefs.
        assertEquals("me@example.org", Pin.prefs().getString("recovery_mail", null));
        assertEquals("In which city were you born?", Pin.prefs().getString("recovery_que", null));
        assertEquals("Lyon", Pin.prefs().getString("recovery_ans", null));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // Once a mail is saved, the main screen starts nothing else.
        assertNull(Pin.started(again.get()));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settings.get().findViewById(R.id.rlRecoveryMail));
        Activity fromSettings = next(settings, PasswordRecoveryActivity.class).get();
        // Opened from settings, the recovery screen is filled with the saved mail, answer and
        // question.
        assertEquals("me@example.org", ((com.rey.material.widget.EditText) fromSettings.findViewById(R.id.email_edittext)).getText().toString());
        assertEquals("Lyon", ((com.rey.material.widget.EditText) fromSettings.findViewById(R.id.etAnswer)).getText().toString());
        assertEquals(2, ((com.rey.material.widget.Spinner) fromSettings.findViewById(R.id.spSecurityQuestion)).getSelectedItemPosition());
    }

    @Test
    public void changePinInSettings() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settings.get().findViewById(R.id.rlChangePassword));
        ActivityController<PasswordChangeActivity> change = next(settings, PasswordChangeActivity.class);
        Activity screen = change.get();
        // A PIN change first asks for the old PIN.
        assertEquals(screen.getString(R.string.enter_old_password), text(screen, R.id.txtDisplay));
        typeKeys(keys(screen), "1234N");
        assertEquals(screen.getString(R.string.create_password_4_8), text(screen, R.id.txtDisplay));
        // A new PIN equal to the fake one is refused and the screen goes back to the create
        // prompt.
        typeKeys(keys(screen), "9999N9999N");
        assertEquals(screen.getString(R.string.same_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.create_password_4_8), text(screen, R.id.txtDisplay));
        typeKeys(keys(screen), "5678N");
        assertEquals(screen.getString(R.string.re_enter_password), text(screen, R.id.txtDisplay));
        typeKeys(keys(screen), "5678N");
        // As with forgot-PIN, the real row is replaced and the fake one kept.
        assertEquals(Arrays.asList("9999:1", "5678:0"), Pin.pins());
        assertEquals(screen.getString(R.string.change_password_saved), ShadowToast.getTextOfLatestToast());

        // After the change, login asks for the new PIN, and it is accepted.
        ActivityController<LoginActivity> login = next(change, LoginActivity.class);
        assertEquals(screen.getString(R.string.enter_password), text(login.get(), R.id.txtDisplay));
        typeKeys(keys(login.get()), "5678");
        assertEquals("MainActivity", Pin.started(login.get()));
    }

    @Test
    public void setFakePinInSettings() throws Exception {
        Pin.addPin("1234", 0);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The label reads "set" while no fake PIN exists.
        assertEquals(settings.get().getString(R.string.ui_set_fake_passcode), text(settings.get(), R.id.tvfakePassword));
        tap(settings.get().findViewById(R.id.rlFakePasscode));
        ActivityController<FakePasscode> fake = next(settings, FakePasscode.class);
        // The fake PIN is typed twice, as a new PIN is, and stored as TAG 1.
        typeKeys(keys(fake.get()), "4321N");
        typeKeys(keys(fake.get()), "4321N");
        assertEquals(Arrays.asList("1234:0", "4321:1"), Pin.pins());
        assertTrue(fake.get().isFinishing());

        SettingActivity again = next(fake, SettingActivity.class).get();
        // Coming back to settings, the label offers to change the fake PIN.
        assertEquals(again.getString(R.string.change_fake_passcode), text(again, R.id.tvfakePassword));
    }
}
