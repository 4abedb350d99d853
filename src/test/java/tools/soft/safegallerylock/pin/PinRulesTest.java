/*
 * Checks the rules beneath the PIN jobs under Robolectric: how short a PIN may be and that its
 * repeat must match, wrong PINs on login and in the lock dialog, and which PIN decides the mode.
 * It also covers when the lock dialog appears, new PINs that clash with the stored ones, and the
 * recovery checks. Each case types on the keypad through typeKeys, then reads the prompt, the
 * field, the latest toast, the vibration, the stored rows and the started intents through Pin.
 * Refused input must leave the logininfo rows and prefs as they were.
 */
package tools.soft.safegallerylock.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tools.soft.safegallerylock.TestSupport.next;
import static tools.soft.safegallerylock.TestSupport.text;
import static tools.soft.safegallerylock.TestSupport.typeKeys;
import static tools.soft.safegallerylock.pin.Pin.keys;

import android.app.Dialog;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

/** The rules the PIN jobs rest on: keypad lengths, refused PINs, the TAG choice, the lock flags, recovery checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinRulesTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same reset app with no network.
        TestSupport.freshApp(null);
        TestSupport.offline();
    }

    @Test
    public void createPinNeedsFourDigitsTwiceTheSame() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Two digits and the next key are refused: the prompt stays, the field empties and the
        // phone vibrates for 400 ms.
        typeKeys(keys(login), "12N");
        assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        assertEquals("", text(login, R.id.editPwd));
        assertEquals(400, Pin.vibratedMs());
        typeKeys(keys(login), "12345B");
        // After these keys the field reads 123.
        assertEquals("123", text(login, R.id.editPwd));
        // The 4 and next make 1234 and move on to the confirm step; 5678 then fails to match, so
        // the create step starts over with an incorrect toast.
        typeKeys(keys(login), "4N5678N");
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        // The key at index 11 reads Next again once the create step restarts.
        assertEquals(login.getString(R.string.next), ((TextView) keys(login).getChildAt(11)).getText().toString());
        assertEquals(Collections.emptyList(), Pin.pins());
        assertNull(Pin.started(login));
    }

    @Test
    public void wrongPinOnLoginScreenIsRefused() throws Exception {
        Pin.addPin("1234", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong four-digit PIN is checked at once, without the next key, and clears the field.
        typeKeys(keys(login), "1235");
        assertEquals(login.getString(R.string.wrong_password), text(login, R.id.txtDisplay));
        assertEquals("", text(login, R.id.editPwd));
        assertEquals(400, Pin.vibratedMs());
        // The login screen stays and starts nothing.
        assertFalse(login.isFinishing());
        assertNull(Pin.started(login));
    }

    /** A PIN typed into the lock dialog picks the mode by its TAG; a wrong one keeps the dialog up. */
    @Test
    public void lockDialogChecksThePinAndItsTag() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        Pin.prefs().putString("recovery_mail", "me@example.org");
        // The recovery mail is set so the main screen opens without detouring into recovery setup.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Pin.leaveAndReturn(main);
        Dialog dialog = Pin.lockDialog(main.get());
        // A wrong PIN keeps the dialog up, shows wrong_password and vibrates.
        typeKeys(dialog.findViewById(R.id.keyContainer), "5555");
        assertTrue(dialog.isShowing());
        assertEquals(main.get().getString(R.string.wrong_password),
                ((TextView) dialog.findViewById(R.id.txtDisplay)).getText().toString());
        assertEquals(400, Pin.vibratedMs());

        // The fake PIN closes the dialog, records mode 1 and starts MainActivity again.
        typeKeys(dialog.findViewById(R.id.keyContainer), "9999");
        assertFalse(dialog.isShowing());
        assertEquals(1, Pin.prefs().getInt("check_password_type", -1));
        assertEquals("MainActivity", Pin.started(main.get()));
    }

    /** The app's own moves do not relock; leaving does; the forgot-PIN screen never locks. */
    @Test
    public void lockFlags() throws Exception {
        Pin.addPin("1234", 0);
        Pin.prefs().putString("recovery_mail", "me@example.org");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Settings is built but not created yet, so main can pause before settings is set up, in
        // the order an in-app switch gives.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class);
        main.pause();
        settings.setup();
        main.stop();
        // Back from settings, then main restarting, is the app's own move, and no lock dialog
        // follows.
        settings.get().findViewById(R.id.btnBack).performClick();
        settings.pause();
        main.restart().resume();
        assertNull(Pin.lockDialog(main.get()));

        // A Home press and return does bring the dialog.
        Pin.leaveAndReturn(main);
        Dialog dialog = Pin.lockDialog(main.get());
        assertNotNull(dialog);
        // Forgot in the dialog ends main and opens the forgot screen.
        dialog.findViewById(R.id.forget_password).performClick();
        assertTrue(main.get().isFinishing());
        ActivityController<ForgetPasswordActivity> forget = next(main, ForgetPasswordActivity.class);
        Pin.leaveAndReturn(forget);
        // Leaving and returning to the forgot screen shows no lock.
        assertNull(Pin.lockDialog(forget.get()));
    }

    @Test
    public void changedAndFakePinsMustDifferFromEachOther() throws Exception {
        Pin.addPin("1234", 0);
        Pin.addPin("9999", 1);
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        typeKeys(keys(change), "1111N");
        // A wrong old PIN puts "Wrong PIN! " in front of the prompt and asks again.
        assertEquals("Wrong PIN! " + change.getString(R.string.enter_old_password), text(change, R.id.txtDisplay));
        // The right old PIN is followed by a new PIN and a repeat that differs by one digit, which
        // is refused as incorrect.
        typeKeys(keys(change), "1234N5678N5679N");
        assertEquals(change.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        // Neither refusal changed the stored rows.
        assertEquals(Arrays.asList("1234:0", "9999:1"), Pin.pins());

        FakePasscode fake = Robolectric.buildActivity(FakePasscode.class).setup().get();
        // A fake PIN equal to the real one is refused.
        typeKeys(keys(fake), "1234N");
        assertEquals(fake.getString(R.string.same_password_incorrect), ShadowToast.getTextOfLatestToast());
        // Three digits are too short, so the create prompt stays.
        typeKeys(keys(fake), "123N");
        assertEquals(fake.getString(R.string.create_password_4_8), text(fake, R.id.txtDisplay));
        // A repeat that differs is refused, and the fake screen stays open.
        typeKeys(keys(fake), "4321N4322N");
        assertEquals(fake.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1234:0", "9999:1"), Pin.pins());
        assertFalse(fake.isFinishing());
    }

    @Test
    public void recoveryNeedsMailAndAnswer() throws Exception {
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
        com.rey.material.widget.EditText mail = recovery.findViewById(R.id.email_edittext);
        com.rey.material.widget.EditText answer = recovery.findViewById(R.id.etAnswer);
        // The checks run in order: an empty mail is refused first, then an empty answer, then a
        // badly formed mail.
        recovery.findViewById(R.id.btnDone).performClick();
        assertEquals(recovery.getString(R.string.email_is_empty), ShadowToast.getTextOfLatestToast());
        mail.setText("me@example.org");
        recovery.findViewById(R.id.btnDone).performClick();
        assertEquals(recovery.getString(R.string.sequrity_ans_is_empty), ShadowToast.getTextOfLatestToast());
        mail.setText("me at example");
        answer.setText("Lyon");
        recovery.findViewById(R.id.btnDone).performClick();
        assertEquals(recovery.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(recovery.isFinishing());
        // Nothing reaches prefs until all three checks pass.
        assertFalse(Pin.prefs().contains("recovery_mail"));

        Pin.addPin("1234", 0);
        Pin.prefs().putString("recovery_que", "In which city were you born?");
        Pin.prefs().putString("recovery_ans", "Lyon");
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((com.rey.material.widget.EditText) forget.findViewById(R.id.etAnswer)).setText("Paris");
        forget.findViewById(R.id.btnDone).performClick();
        assertEquals(forget.getString(R.string.forget_wrong_answer), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        assertNull(Pin.started(forget));
    }
}
