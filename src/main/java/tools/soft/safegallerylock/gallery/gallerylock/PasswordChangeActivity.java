/*
 * Lets the user replace the stored numeric PIN using an on-screen keypad of twelve buttons laid
 * out in a RelativeLayout. On creation it sizes the keys from the screen width and a drawable's
 * aspect ratio, then reads the logininfo table to get the current password (TAG 0) and an earlier
 * one (TAG 1). Keypad taps build enteredPin, and the submit key passes it to submitEntry.
 * submitEntry moves through stage 1 (check the old PIN) and stage 2 (type the new PIN twice).
 * After that it swaps the TAG 0 row and opens LoginActivity. The fields stage, enteredPin and
 * newPassword are shared between the listener and submitEntry.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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

public class PasswordChangeActivity extends PasswordLockActivity {
    LoginDb loginStore;
    /**
     * The digits typed so far. The keypad keeps it at no more than four characters, and it is
     * reset to "" after each submit or rejection.
     */
    String enteredPin;
    /**
     * currentPassword holds the TAG 0 password that the old PIN is checked against. newPassword
     * holds the first entry of the new PIN during stage 2, and is null or "" while no first entry
     * is pending.
     */
    String currentPassword, newPassword;
    EditText passwordField4;
    DisplayMetrics displayMetrics;
    /**
     * Gap and key size in pixels, set by setupKeypad. buildKeypad uses them to position every
     * button.
     */
    int keyGap,  keyWidth3, keyHeight3;
    RelativeLayout keyContainer4;
    TextView messageView;
    /**
     * Tag and label index for the next button addKeyButton creates. It runs from 1 to 12 while the
     * keypad is built.
     */
    int nextKeyNumber;
    /**
     * 1 while the old PIN is being verified, 2 once it matched and a new PIN is being chosen.
     */
    int stage;
    /**
     * Password from a TAG 1 row. A new PIN equal to it is refused in stage 2.
     */
    private String previousPassword;
    private String[] keypadLabels;
    private boolean resumeReset = false;
    /**
     * When true, the next onPause reports result 1234 and finishes. onStart and every onPause set
     * it back to true, and only onBackPressed clears it.
     */
    boolean resultPending;
    private int loginTag;
    /**
     * Each call consumes the current nextKeyNumber as both the button's tag and its label
     * position, then advances it. The keypad's numbering therefore depends only on call order.
     */
    private void addKeyButton(int x, int y, String t) {
        Button keyButton = new Button(this);
        keyButton.setTag(Integer.valueOf(nextKeyNumber));
        keyButton.applyStyle(R.style.FullRipple);
        Resources res = getResources();
        keypadLabels = res.getStringArray(R.array.number);
        // Labels are zero-based, so tag 1 shows element 0 of R.array.number and tag 12 shows
        // element 11.
        keyButton.setText(keypadLabels[nextKeyNumber - 1]);
        keyButton.setTextColor(Color.WHITE);
        keyButton.setTextSize(18);
        keyButton.setBackgroundColor(ThemeColors.getPrimaryDarkColor(this));
        keyButton.setTypeface(null, Typeface.BOLD);
        // Every button shares one behaviour. The listener tells keys apart only by the Integer tag
        // set above.
        keyButton.setOnClickListener(new KeypadClickListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth3, keyHeight3);
        params.leftMargin = x;
        params.topMargin = y;
        keyButton.setLayoutParams(params);
        keyContainer4.addView(keyButton);
        nextKeyNumber++;
    }

    /**
     * Returns the height that keeps R.drawable.one's proportions at the given width. For example,
     * a 200×150 image gives a ratio of 0.75, so a width of 308 yields 231.0.
     */
    private float computeKeyHeight(int keyWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, so outWidth and outHeight are filled without
        // allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        float ratio = (float) originalHeight / originalWidth;
        return keyWidth * ratio;
    }

    /**
     * This must run before setupKeypad, which uses keyContainer4, passwordField4 and
     * messageView.
     */
    private void findViews() {
            keyContainer4 = (RelativeLayout) findViewById(R.id.keyContainer);
            passwordField4 = (EditText) findViewById(R.id.editPwd);
        messageView = (TextView) findViewById(R.id.txtDisplay);
    }

    private void setupKeypad() {
        loginStore = new LoginDb(this);
        displayMetrics = getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        keyGap = 0;
        String dpi = getResources().getString(R.string.dpi_indicator);
        // The resource string picks the layout. "1" and "2" fit four key widths across the screen
        // with a 3 px gap, and "3" to "5" use width / 3.5 with a 4 px gap. For example, 1080 px at
        // "3" gives a key width of 308. Any other value leaves the gap and both key dimensions at
        // 0.
        if (dpi.equals("1") || dpi.equals("2")) {
            keyGap = 3;
            keyWidth3 = (int) (dm.widthPixels / 4.0F);
            keyHeight3 = (int) computeKeyHeight(keyWidth3);
        } else if (dpi.equals("3")) {
            keyGap = 4;
            keyWidth3 = (int) (dm.widthPixels / 3.5F);
            keyHeight3 = (int) computeKeyHeight(keyWidth3);
        } else if (dpi.equals("4")) {
            keyWidth3 = (int) (dm.widthPixels / 3.5F);
            keyHeight3 = (int) computeKeyHeight(keyWidth3);
            keyGap = 4;
        } else if (dpi.equals("5")) {
            keyWidth3 = (int) (dm.widthPixels / 3.5F);
            keyHeight3 = (int) computeKeyHeight(keyWidth3);
            keyGap = 4;
        }

        // The PIN and the button counter are reset before buildKeypad, so the tags start again at
        // 1.
        enteredPin = "";
        nextKeyNumber = 1;
        buildKeypad();
        // Must run before any submit, because submitEntry compares against currentPassword and
        // previousPassword.
        readPasswords();
        messageView.setText(getString(R.string.enter_old_password));
        stage = 1;
    }

    private void buildKeypad() {
        // Creates buttons row by row, so the tags are 1-2-3, 4-5-6, 7-8-9, then 10-11-12. With a
        // gap of 4 and a width of 308, column 2 lands at x = 4 + 312 × 2 = 628.
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 3; col++) {
                int x = keyGap + (keyWidth3 + keyGap) * col;
                int y = keyGap + (keyHeight3 + keyGap) * row;
                addKeyButton(x, y, row + "," + col);
            }
    }
    /**
     * Scans every logininfo row, saving column 0 (the password) by the TAG in column 2. If several
     * rows share a TAG, the last one read wins. Returns true when at least one row was read, and
     * false on an empty table or any exception.
     */
    private boolean readPasswords() {
        boolean ret = false;
        SQLiteDatabase db = loginStore.helper.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery("select * from logininfo", null);
            int TotalRecord = cursor.getCount();
            for(int i = 0; i < TotalRecord; i++){
                ret = true;
                cursor.moveToNext();
                loginTag = cursor.getInt(2);
                if(loginTag == 1){
                    previousPassword = cursor.getString(0);
                }else if(loginTag == 0){
                    currentPassword = cursor.getString(0);
                }
            }
            cursor.close();
            db.close();

        }catch (Exception ex){
            // On failure the password fields keep whatever they held before the call.
            ret = false;
        }
        return ret;
    }

    private void submitEntry() {

        // The old PIN is accepted only in stage 1. The entry is then cleared so the first digit of
        // the new PIN starts fresh.
        if (currentPassword.equals(enteredPin) && (stage == 1)) {
            stage += 1;
            messageView.setText(getString(R.string.create_password_4_8));
            enteredPin = "";
            passwordField4.setText(enteredPin);
        }
        else if (stage == 2) {
            // TextUtils.isEmpty covers both the initial null and the "" set after a rejection, so
            // either state marks this entry as the first of the pair.
            if (TextUtils.isEmpty(newPassword)) {
                newPassword = enteredPin;
                enteredPin = "";
                passwordField4.setText(enteredPin);
                messageView.setText(getString(R.string.re_enter_password));
            } else if (!newPassword.equals(enteredPin)) {
                Toast.makeText(PasswordChangeActivity.this, getString(R.string.incorrect), Toast.LENGTH_SHORT).show();
                YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.keyContainer));
                Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(400);
                newPassword = "";
                enteredPin = "";
                passwordField4.setText(enteredPin);
                messageView.setText(getString(R.string.create_password_4_8));
            } else {
                // A new PIN equal to the TAG 1 password is refused. newPassword is cleared, so the
                // next entry counts as a new first entry.
                if (enteredPin.equals(previousPassword)) {
                    messageView.setText(getString(R.string.create_password_4_8));
                    Toast.makeText(this, getResources().getString(R.string.same_password_incorrect), Toast.LENGTH_SHORT).show();
                    newPassword = "";
                    enteredPin = "";
                    passwordField4.setText(enteredPin);
                } else {
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();
                    Date dateobj = new Date();
                    String dateText = dateFormat.format(dateobj);
                    // The old TAG 0 rows are removed before the insert, so only the new password
                    // remains as the current one. TAG 1 rows are untouched.
                    deleteLoginRows(0);
                    ContentValues cv = new ContentValues();
                    cv.put("password", enteredPin);
                    cv.put("datetxt", dateText);
                    cv.put("TAG", 0);
                    loginStore.insertRecord(cv, "logininfo");
                    Toast.makeText(this, getString(R.string.change_password_saved), Toast.LENGTH_SHORT).show();
                    // CLEAR_TOP removes activities above an existing LoginActivity. The extra
                    // tells it the launch came from a password change.
                    Intent intent = new Intent(PasswordChangeActivity.this, LoginActivity.class);
                    intent.putExtra("from_password_change", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }
        }

        else {
            // Reached in stage 1 when the entry does not match currentPassword. The stage stays at
            // 1.
            enteredPin = "";
            passwordField4.setText(enteredPin);
            messageView.setText("Wrong PIN! " + getString(R.string.enter_old_password));
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.keyContainer));
            Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(400);
        }
    }

    private void loadPasswordType() {
        PrefsStore.getInstance(this).getInt("check_password_type", 0);
    }

    /**
     * Deletes every logininfo row whose TAG equals tag. Always returns true.
     */
    public boolean deleteLoginRows(int tag){
        SQLiteDatabase db = loginStore.helper.getReadableDatabase();
        db.execSQL("DELETE FROM logininfo WHERE TAG = '" + tag + "'");
        return true;
    }
    class KeypadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View keyButton) {

            // The tag is the Integer set in addKeyButton. Keys 1–9 append their digit, 11 appends
            // "0", 10 deletes and 12 submits.
            String buttonTag = keyButton.getTag().toString();
            int number = Integer.parseInt(buttonTag);
            switch (number) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                    // A digit is accepted only while the length is at most 3, which caps the PIN
                    // at four digits. For a fifth digit the field animates and the method returns
                    // without refreshing the text.
                    if (enteredPin.length() <= 3) {
                        if (number != 11)
                            enteredPin = enteredPin + number;
                        else
                            enteredPin = enteredPin + "0";

                    } else {
                        Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_scale_in);
                        passwordField4.startAnimation(shakeAnimation);
                        return;
                    }
                    break;
                case 10: // button for delete
                    // Deleting from an empty entry does nothing.
                    if (enteredPin.length() > 0) {
                        enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    }
                    break;

                case 12:
                    // Only an entry of exactly four digits is submitted.
                    if (enteredPin.length() > 3 && enteredPin.length() < 5) {
                        if (enteredPin.length() <= 4) {
                            submitEntry();

                        } else {
                            Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    R.anim.anim_scale_in);
                            passwordField4.startAnimation(shakeAnimation);
                            return;
                        }


                    } else {

                        // Any other length clears the entry. Outside stage 2 the cleared entry is
                        // still passed to submitEntry.
                        enteredPin = "";
                        passwordField4.setText(enteredPin);
                        if (stage != 2) {

                            submitEntry();
                        } else
                            messageView.setText(getString(R.string.create_password_4_8));
                    }
                default:
                    break;
            }
            // Refreshes the field after every path that does not return early, including deletes
            // and resets.
            passwordField4.setText(enteredPin);
        }
    }
    @Override
    public void onBackPressed() {
        // Clearing resultPending first keeps the onPause caused by finish from setting result
        // 1234.
        resultPending = false;
        finish();
        ignorePauseLock = true;
        Intent intent = new Intent(PasswordChangeActivity.this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Transition overrides placed around startActivity suppress the switch animation in both
        // directions.
        overridePendingTransition(0,0);
        startActivity(intent);
        overridePendingTransition(0,0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_activity);
        // View lookup must come before setupKeypad, which writes to these views.
        findViews();
        loadPasswordType();
        setupKeypad();

    }
    @Override
    public void onPause() {
        super.onPause();
        // Any pause while resultPending is set, such as leaving the app, ends this screen with
        // result 1234.
        if (resultPending) {
            setResult(1234, new Intent());
            finish();
        }
        resultPending = true;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the parent already sees lockRequired cleared when
        // resumeReset is set.
        if (resumeReset) {
            resumeReset = false;
            lockRequired = false;
        }
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Re-arms the pause handling each time the activity becomes visible again.
        resultPending = true;
    }

}
