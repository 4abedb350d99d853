/*
 * Sets the fake PIN from a 4×3 keypad of material buttons that setupKeypad builds inside
 * keyContainer, sizing each key from the screen width and the aspect ratio of the "one" drawable.
 * Each key click edits enteredPin through KeypadClickListener, and the submit key hands a full
 * 4-digit entry to submitEntry. submitEntry runs two stages, with newPassword empty before the
 * first entry and holding it before the second. findViews must run before setupKeypad, and
 * loginStore must exist before readPasswords, which setupKeypad calls last.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.Date;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.LoginDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;

/**
 * Sets the fake PIN, the TAG 1 row in logininfo: a new 4-digit PIN is asked for twice, and the
 * TAG 0 PIN is refused. On success the TAG 1 row is replaced, FIRSTCALLFAKE is set and Settings is
 * shown again.
 */
public class FakePasscode extends PasswordLockActivity {
    LoginDb loginStore;
    /**
     * Digits typed so far, 0 to 4 characters; cleared after each submitted entry and after a
     * submit with too few digits.
     */
    String enteredPin;
    /**
     * currentPassword stays null when logininfo has no TAG 0 row. newPassword is null or empty in
     * the first stage and holds the first entry in the second.
     */
    String currentPassword, newPassword;
    EditText passwordField;
    /**
     * Pixel sizes computed once in setupKeypad and used by addKeyButton for every key.
     */
    int keyGap, keyWidth, keyHeight;
    RelativeLayout keyContainer;
    TextView messageView;
    /**
     * Tag of the next key to be added; setupKeypad resets it to 1, and it ends at 13 after the
     * twelfth key.
     */
    int nextKeyNumber;
    private String[] keypadLabels;

    /**
     * Tags 1 to 12 in row-major order, labels from R.array.number as in PasswordChangeActivity.
     */
    private void addKeyButton(int x, int y) {
        Button keyButton = new Button(this);
        keyButton.setTag(Integer.valueOf(nextKeyNumber));
        keyButton.applyStyle(R.style.FullRipple);
        // Indexed with nextKeyNumber - 1, so the number array needs at least 12 entries.
        keypadLabels = getResources().getStringArray(R.array.number);
        keyButton.setText(keypadLabels[nextKeyNumber - 1]);
        keyButton.setTextColor(Color.WHITE);
        keyButton.setTextSize(18);
        keyButton.setBackgroundColor(ThemeColors.getPrimaryDarkColor(this));
        keyButton.setTypeface(null, Typeface.BOLD);
        keyButton.setOnClickListener(new KeypadClickListener());
        // Keys are placed absolutely through left and top margins, not through RelativeLayout
        // rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
        params.leftMargin = x;
        params.topMargin = y;
        keyButton.setLayoutParams(params);
        keyContainer.addView(keyButton);
        // Incremented after use, so the twelve calls tag their keys 1 to 12 in order.
        nextKeyNumber++;
    }

    private float computeKeyHeight(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the drawable's dimensions are read and no bitmap is allocated, so decodeResource
        // just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        // The float cast keeps the ratio from being truncated by integer division. For example, a
        // 100×80 drawable and a width of 270 give 270 × 0.8 = 216.
        return width * ((float) options.outHeight / options.outWidth);
    }

    private void findViews() {
        keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
        passwordField = (EditText) findViewById(R.id.editPwd);
        messageView = (TextView) findViewById(R.id.txtDisplay);
    }

    private void setupKeypad() {
        loginStore = new LoginDb(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For dpi indicators "1" and "2", a 1080-pixel-wide screen gives keys 1080/4 = 270 wide
        // with a 3-pixel gap. Any other indicator gives 1080/3.5 = 308 with a 4-pixel gap.
        String dpi = getResources().getString(R.string.dpi_indicator);
        if (dpi.equals("1") || dpi.equals("2")) {
            keyGap = 3;
            keyWidth = (int) (dm.widthPixels / 4.0F);
        } else {
            keyGap = 4;
            keyWidth = (int) (dm.widthPixels / 3.5F);
        }
        keyHeight = (int) computeKeyHeight(keyWidth);
        enteredPin = "";
        nextKeyNumber = 1;
        // Row-major placement puts tags 1–3 in the top row and 10–12 in the bottom row. With gap
        // 3, width 270 and height 216, tag 12 (row 3, column 2) lands at x = 3 + 273·2 = 549 and y
        // = 3 + 219·3 = 660.
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 3; col++)
                addKeyButton(keyGap + (keyWidth + keyGap) * col, keyGap + (keyHeight + keyGap) * row);
        // Needs loginStore, which is created at the start of this method.
        readPasswords();
        messageView.setText(getString(R.string.create_password_4_8));
    }

    /**
     * Keeps the TAG 0 password of logininfo (column 0 password, column 2 tag) in currentPassword.
     */
    private void readPasswords() {
        SQLiteDatabase db = loginStore.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from logininfo", null);
        while (cursor.moveToNext()) {
            // If several rows carry TAG 0, the last one the cursor returns wins.
            if (cursor.getInt(2) == 0) {
                currentPassword = cursor.getString(0);
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Called for a submitted 4-digit entry: the first entry is held in newPassword, the second
     * must equal it.
     */
    private void submitEntry() {
        // Covers both the initial null and the "" set after a mismatch, so either one means the
        // first stage.
        if (TextUtils.isEmpty(newPassword)) {
            // When no TAG 0 row exists, currentPassword is null, equals is false, and any first
            // entry is accepted.
            if (enteredPin.equals(currentPassword)) {
                // The fake PIN must differ from the real one.
                Toast.makeText(this, getString(R.string.same_password_incorrect), Toast.LENGTH_SHORT).show();
            } else {
                newPassword = enteredPin;
                messageView.setText(getString(R.string.re_enter_password));
            }
            // Cleared in both branches, so the confirming entry starts from nothing.
            enteredPin = "";
        } else if (!newPassword.equals(enteredPin)) {
            Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.keyContainer));
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
            // Going back to the first stage means both entries must be typed again.
            newPassword = "";
            enteredPin = "";
            messageView.setText(getString(R.string.create_password_4_8));
        } else {
            // The old TAG 1 row goes first, so exactly one fake PIN is left after the save.
            deleteRows(1);
            ContentValues cv = new ContentValues();
            cv.put("password", enteredPin);
            // datetxt stores a locale-formatted date and time string, not a timestamp.
            cv.put("datetxt", DateFormat.getDateTimeInstance().format(new Date()));
            cv.put("TAG", 1);
            loginStore.insertRecord(cv, "logininfo");
            PrefsStore.getInstance(this).putBoolean("FIRSTCALLFAKE", true);
            Toast.makeText(this, getString(R.string.password_saved), Toast.LENGTH_SHORT).show();
            // Uses this class's onBackPressed, which finishes and reopens Settings.
            onBackPressed();
        }
    }

    /**
     * Deletes every logininfo row whose TAG equals tag.
     */
    private void deleteRows(int tag) {
        SQLiteDatabase db = loginStore.helper.getWritableDatabase();
        db.execSQL("DELETE FROM logininfo WHERE TAG = ?", new Object[]{tag});
        db.close();
    }

    /**
     * Tags 1-9 append their own digit, tag 11 appends "0", tag 10 deletes and tag 12 submits.
     */
    class KeypadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View keyButton) {
            // The tag is the Integer set in addKeyButton, so the parse yields 1 to 12.
            int number = Integer.parseInt(keyButton.getTag().toString());
            switch (number) {
                case 10:
                    if (enteredPin.length() > 0) {
                        enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    }
                    break;
                case 12:
                    // A submit with fewer than 4 digits silently discards the entry.
                    if (enteredPin.length() == 4) {
                        submitEntry();
                    } else {
                        enteredPin = "";
                    }
                    break;
                default:
                    // Up to three digits already typed still allows one more, capping the entry at
                    // 4. Pressing keys with tags 1, 11 and 3 gives "103".
                    if (enteredPin.length() <= 3) {
                        enteredPin = enteredPin + (number != 11 ? String.valueOf(number) : "0");
                    } else {
                        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_in);
                        passwordField.startAnimation(shakeAnimation);
                    }
                    break;
            }
            // Runs after every key, including submits, so a cleared entry also empties the field.
            passwordField.setText(enteredPin);
        }
    }

    /**
     * Goes back to a fresh Settings screen, which then reads FIRSTCALLFAKE again.
     */
    @Override
    public void onBackPressed() {
        // ignorePauseLock is set before the next screen is started, as on the other screens that
        // move on.
        finish();
        ignorePauseLock = true;
        Intent intent = new Intent(FakePasscode.this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Called both before and after startActivity, so neither the closing nor the opening
        // transition is animated.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the password-change layout, which must provide keyContainer, editPwd and
        // txtDisplay.
        setContentView(R.layout.password_change_activity);
        findViews();
        setupKeypad();
    }
}
