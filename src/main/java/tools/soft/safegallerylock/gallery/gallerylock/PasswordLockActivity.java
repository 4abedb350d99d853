/*
 * Guards an activity behind a full-screen, non-cancelable numeric keypad dialog that unlocks with
 * either of two passwords read from the logininfo table. onCreate applies the saved theme colour
 * and language, then showLockDialog finds the dialog's views, lays out a 4 by 3 grid of keys and
 * loads the stored passwords. The dialog is displayed from onResume whenever the static
 * lockRequired flag was set by onPause. Each key press goes through KeypadClickListener, which
 * edits enteredPassword and calls verifyPassword once its length equals a stored password's
 * length. A correct entry clears lockRequired, records which password was used in PrefsStore and
 * may restart MainActivity, while onColorClicked handles the theme swatches owned by
 * SettingActivity.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.rey.material.widget.Button;

import java.lang.reflect.Field;
import java.util.Locale;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.LoginDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;
import tools.soft.safegallerylock.gallery.util.ThemeSettings;

/**
 * Abstract base for screens that must be unlocked; the lock state lives in static fields, so every
 * subclass instance reads and writes the same flags.
 */
public abstract class PasswordLockActivity extends AppCompatActivity {

    /**
     * Set by onPause unless ignorePauseLock was raised, cleared in onCreate and on a correct
     * password; onResume shows the lock dialog only while it is true.
     */
    public static boolean lockRequired;
    private String[] keyLabels;

    /**
     * Index of the chosen theme swatch, 0 to 5, assigned in the order of the branches in
     * onColorClicked.
     */
    public static int selectedThemeIndex = 0;
    public static boolean loginChecked=false;
    /**
     * One-shot flag: onPause skips locking when it is true and then always resets it, so it covers
     * exactly one pause.
     */
    public static boolean ignorePauseLock;
    /**
     * True only after hasStoredPassword found a row in setupKeypad; until then the keypad never
     * verifies input and key 10 acts as backspace once digits are typed.
     */
    private boolean hasPassword;
    /**
     * Number of the next key to create, running 1 to 12; it doubles as the key's tag and, minus
     * one, as its label index.
     */
    private int keyIndex;
    private int keyMargin;
    private int keyWidth;
    private int keyHeight;
    /**
     * Which password unlocked last time according to PrefsStore (0 primary, 1 secondary);
     * verifyPassword compares it with the one just used.
     */
    private int checkPasswordType;
    private String primaryPassword;
    private String enteredPassword;
    private String secondaryPassword;
    public boolean pendingRestart = false;
    private String logTag="Tessa";

    //loginType resolve from database (primary status = 0 / secondary status = 1)
    private int loginType;
    /**
     * Shows enteredPassword; it is refreshed after every key press and cleared on resume and on a
     * wrong entry.
     */
    private EditText passwordField;

    private Dialog lockDialog;

    private RelativeLayout keyContainer;
    private TextView messageText;
    private TextView appNameText;
    private LoginDb dbHelper;
    private TextView forgetPasswordText;
    private TextView statusBarView;
    public int themeColor;
    public ThemeSettings themeStore;

    /**
     * Scales dp by densityDpi divided by DENSITY_DEFAULT, and since both are ints the factor is
     * truncated first: at 480 dpi it is 3, so 46dp gives 138px, while 420 dpi yields a factor of 2
     * and 92px.
     */
    public static int dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Maps the colour stored in ThemeSettings to one of six style resources by comparing it with
     * the *_500 colour resources; a colour matching none of them falls back to the green style.
     * init must run before getInstance.
     */
    public static int getThemeStyle(Context c) {
        ThemeSettings.init(c);
        int color = ThemeSettings.getInstance().getStyle();
        if (color == c.getResources().getColor(R.color.black_500)) {
            return R.style.AppTheme_Black;
        } else if (color == c.getResources().getColor(R.color.green_500)) {
            return R.style.AppTheme_Green;
        } else if (color == c.getResources().getColor(R.color.red_500)) {
            return R.style.AppTheme_red;
        } else if (color == c.getResources().getColor(R.color.blue_500)) {
            return R.style.AppTheme_blue;
        } else if (color == c.getResources().getColor(R.color.orange_500)) {
            return R.style.AppTheme_orange;
        } else if (color == c.getResources().getColor(R.color.purple_500)) {
            return R.style.AppTheme_purple;
        } else
            return R.style.AppTheme_Green;
    }

    /**
     * Creates one keypad button at the given pixel offsets inside keyContainer. The tag is the
     * numeric keyIndex that KeypadClickListener parses, and the label comes from the number array,
     * with slot 9 (key 10) relabelled back and slot 11 (key 12) relabelled clear.
     */
    private void addKeyButton(int xIndex, int yIndex, String tag) {
        Button btnKey = new Button(this);
        btnKey.setTag(keyIndex);
        btnKey.applyStyle(R.style.FullRipple);
        keyLabels = getResources().getStringArray(R.array.number);
        keyLabels[9] = getResources().getString(R.string.back);//Back key
        keyLabels[11] = getResources().getString(R.string.clear);//clear key
        // keyIndex must already be at least 1 here, which setupKeypad guarantees by resetting it
        // before buildKeypad.
        btnKey.setText(keyLabels[keyIndex - 1]);
        btnKey.setTextColor(Color.WHITE);
        btnKey.setTextSize(18);
        btnKey.setBackgroundColor(ThemeColors.getPrimaryDarkColor(this));
        btnKey.setTypeface(null, Typeface.BOLD);
        btnKey.setOnClickListener(new KeypadClickListener());
        // Every key gets the same size computed in setupKeypad; only the margins position it in
        // the RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.keyWidth, this.keyHeight);
        params.leftMargin = xIndex;
        params.topMargin = yIndex;
        btnKey.setLayoutParams(params);
        this.keyContainer.addView(btnKey);
        this.keyIndex++;
    }

    /**
     * Static setter used by onResume and the keypad listener to reset the typed digits.
     */
    static void setEnteredPassword(PasswordLockActivity passwordLockActivity, String str) {
        passwordLockActivity.enteredPassword = str;
    }

    /**
     * Paints the status-bar view created in onCreate with ThemeColors' primary dark colour. The
     * SDK check (above 18) matches the KITKAT check in onCreate, so the view exists whenever this
     * runs.
     */
    private void applyStatusBarColor(int color) {

        if (android.os.Build.VERSION.SDK_INT > 18) {
            statusBarView.setBackgroundColor(ThemeColors.getPrimaryDarkColor(this));
        }
    }

    /**
     * Applies the style whose reference colour equals the stored one, using the same mapping as
     * getThemeStyle and the same green fallback.
     */
    private void applyTheme(int color) {
        if (color == getResources().getColor(R.color.black_500)) {
            setTheme(R.style.AppTheme_Black);
        } else if (color == getResources().getColor(R.color.green_500)) {
            setTheme(R.style.AppTheme_Green);
        } else if (color == getResources().getColor(R.color.red_500)) {
            setTheme(R.style.AppTheme_red);
        } else if (color == getResources().getColor(R.color.blue_500)) {
            setTheme(R.style.AppTheme_blue);
        } else if (color == getResources().getColor(R.color.orange_500)) {
            setTheme(R.style.AppTheme_orange);
        } else if (color == getResources().getColor(R.color.purple_500)) {
            setTheme(R.style.AppTheme_purple);
        } else {
            setTheme(R.style.AppTheme_Green);
        }
    }

    /**
     * Reads only the bounds of the drawable one, without decoding pixels, and keeps its aspect
     * ratio at the given width: a 100x80 image at width 216 gives 172.8, which callers truncate to
     * 172.
     */
    private float computeKeyHeight(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        return ((float) options.outHeight / (float) options.outWidth) * ((float) width);
    }

    private void loadThemeColor() {
        if (this.themeStore == null) {
            ThemeSettings.init(this);
            this.themeStore = ThemeSettings.getInstance();
        }
        this.themeColor = this.themeStore.getStyle();
    }

    /**
     * Resets all six SettingActivity swatches to 46dp squares so the one chosen afterwards can be
     * enlarged alone; those static views must already exist.
     */
    private void resizeThemeSwatches() {
        SettingActivity.greenView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
        SettingActivity.redView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
        SettingActivity.blackView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
        SettingActivity.blueView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
        SettingActivity.orangeView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
        SettingActivity.purpleView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0f, this), dpToPx(46.0f, this)));
    }

    /**
     * Builds the lock dialog without showing it. The order matters: findViews must fill the view
     * fields before setupKeypad uses them, and setupKeypad creates dbHelper, which the final
     * hasStoredPassword call needs to reload the stored passwords.
     */
    private void showLockDialog() {
        this.lockDialog = new Dialog(this, R.style.dialog);
        this.lockDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.lockDialog.setContentView(R.layout.login_activity);
        // Back cannot dismiss the dialog; only verifyPassword does.
        this.lockDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.lockDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        findViews();
        setupKeypad();
        setupForgetPassword();
        loadCheckPasswordType();
        this.lockDialog.getWindow().setAttributes(layoutParams);
        hasStoredPassword();
    }

    /**
     * All views are looked up in the dialog's layout, not in the activity's content view.
     */
    private void findViews() {
        this.keyContainer = (RelativeLayout) this.lockDialog.findViewById(R.id.keyContainer);
        this.passwordField = (EditText) this.lockDialog.findViewById(R.id.editPwd);
        this.messageText = (TextView) this.lockDialog.findViewById(R.id.txtDisplay);
        this.appNameText = (TextView) this.lockDialog.findViewById(R.id.appNameDisplay);
        this.forgetPasswordText = (TextView) this.lockDialog.findViewById(R.id.forget_password);
    }

    /**
     * Sizes keys from the screen width using the dpi_indicator resource string. For example, a
     * 1080px wide screen with indicator 2 gives keys 270px wide with a 3px margin. An indicator
     * outside 1 to 5 leaves width, height and margin at 0.
     */
    private void setupKeypad() {
        this.appNameText.setVisibility(View.GONE);
        this.dbHelper = new LoginDb(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.keyMargin = 0;
        String value = getResources().getString(R.string.dpi_indicator);
        if (value.equals("1")) {
            this.keyMargin = 3;
            this.keyWidth = (int) (((float) displayMetrics.widthPixels) / 4.7f);
            this.keyHeight = (int) computeKeyHeight(this.keyWidth);
        } else if (value.equals("2")) {
            this.keyMargin = 3;
            this.keyWidth = (int) (((float) displayMetrics.widthPixels) / 4.0f);
            this.keyHeight = (int) computeKeyHeight(this.keyWidth);
        } else if (value.equals("3")) {
            this.keyMargin = 4;
            this.keyWidth = (int) (((float) displayMetrics.widthPixels) / 3.5f);
            this.keyHeight = (int) computeKeyHeight(this.keyWidth);
        } else if (value.equals("4")) {
            this.keyWidth = (int) (((float) displayMetrics.widthPixels) / 3.5f);
            this.keyHeight = (int) computeKeyHeight(this.keyWidth);
            this.keyMargin = 4;
        } else if (value.equals("5")) {
            this.keyWidth = (int) (((float) displayMetrics.widthPixels) / 3.5f);
            this.keyHeight = (int) computeKeyHeight(this.keyWidth);
            this.keyMargin = 4;
        }
        // With a stored password, the prompt text and the forgot-password link are shown;
        // otherwise the layout's defaults remain.
        if (hasStoredPassword()) {
            this.messageText.setText(getString(R.string.enter_password));
            this.hasPassword = true;
            this.forgetPasswordText.setVisibility(View.VISIBLE);
        }
        // Clearing the input and restarting numbering at 1 must happen before buildKeypad, which
        // reads keyIndex for each button.
        this.enteredPassword = "";
        this.keyIndex = 1;
        buildKeypad();
    }

    /**
     * Tapping the forgot-password text leaves this screen for ForgetPasswordActivity.
     */
    private void setupForgetPassword() {
        this.forgetPasswordText.setOnClickListener(new ForgetPasswordClickListener());
    }

    /**
     * Defaults to 0 (primary) when the preference has never been written.
     */
    private void loadCheckPasswordType() {
        this.checkPasswordType = PrefsStore.getInstance(this).getInt("check_password_type", 0);
    }

    /**
     * Lays out four rows of three keys, numbered left to right and top to bottom. x is
     * keyWidth*col plus (col+1)*margin, so with width 270 and margin 3 the third column starts at
     * 540+9 = 549; y follows the same rule with keyHeight and the row.
     */
    private void buildKeypad() {
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 3; i2++) {
                addKeyButton((this.keyWidth * i2) + ((i2 + 1) * this.keyMargin), ((i + 1) * this.keyMargin) + (this.keyHeight * i), String.valueOf(i) + "," + String.valueOf(i2));
            }
        }
    }

    /**
     * Scans every logininfo row. Column 2 is the status (0 primary, 1 secondary) and column 0 the
     * password, so each kind keeps the last matching row. Any row at all makes the result true,
     * and any exception makes it false. The database is closed after reading.
     */
    private boolean hasStoredPassword() {
        boolean passwordFound;
        SQLiteDatabase readableDatabase = this.dbHelper.helper.getReadableDatabase();
        try {
            Cursor rawQuery = readableDatabase.rawQuery("select * from logininfo", null);
            int count = rawQuery.getCount();
            passwordFound = false;
            for (int i = 0; i < count; i++) {
                rawQuery.moveToNext();
                // After the loop, loginType holds the status of the last row read.
                this.loginType = rawQuery.getInt(2);
                if (this.loginType == 0) {
                    this.primaryPassword = rawQuery.getString(0);
                } else if (this.loginType == 1) {
                    this.secondaryPassword = rawQuery.getString(0);
                }
                passwordFound = true;
            }
            rawQuery.close();
            readableDatabase.close();
        } catch (Exception e) {
            passwordFound = false;
        }
        return passwordFound;
    }

    /**
     * Finishes this screen before starting MainActivity; CLEAR_TOP drops any activities above an
     * existing MainActivity.
     */
    private void startMainActivity() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Acts only when a stored password exists. A primary match is checked before a secondary one,
     * so if both passwords are equal the primary path wins.
     */
    private void verifyPassword() {
        if (this.hasPassword) {
            if (this.primaryPassword.equals(this.enteredPassword)) {
                // If the dialog was raised because of a pause, only the dialog is dismissed;
                // otherwise the whole screen is replaced by MainActivity.
                if (!lockRequired) {
                    startMainActivity();
                }
                lockRequired = false;
                // Records that the primary password was used; when the previous unlock used the
                // other password, MainActivity is started again so it opens for the new one.
                PrefsStore.getInstance(this).putInt("check_password_type", 0);
                if (this.checkPasswordType != 0 && !isFinishing()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                lockDialog.dismiss();
                return;
            } else if (this.secondaryPassword != null && this.secondaryPassword.equals(this.enteredPassword)) {
                if (!lockRequired) {
                    startMainActivity();
                }
                lockRequired = false;
                PrefsStore.getInstance(this).putInt("check_password_type", 1);
                if (this.checkPasswordType != 1 && !isFinishing()) {
                    Intent intent2 = new Intent(this, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);
                }
                this.lockDialog.dismiss();
                return;
            } else {
                // A wrong entry clears the input, shows the error text, shakes the centre panel
                // for 600 ms and vibrates for 400 ms.
                this.enteredPassword = "";
                this.passwordField.setText(this.enteredPassword);
                this.messageText.setText(getString(R.string.wrong_password));
                View rlCenter = this.lockDialog.findViewById(R.id.rlCenter);
                YoYo.with(Techniques.Shake)
                        .duration(600)
                        .playOn(rlCenter);
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(400);
                return;
            }
        }
    }

    /**
     * Returns the TAG column of the last row whose password equals the argument, or 0 when no row
     * matches. Unlike hasStoredPassword, it leaves the database open.
     */
    public int getLoginTag(String loginPassword) {
        int loginTag = 0;
        Cursor rawQuery = this.dbHelper.helper.getReadableDatabase().rawQuery("select TAG from logininfo where password = ?", new String[]{String.valueOf(loginPassword)});
        if (rawQuery.getCount() != 0 && rawQuery != null) {
            rawQuery.moveToFirst();
            for (int i2 = 0; i2 < rawQuery.getCount(); i2++) {
                loginTag = rawQuery.getInt(0);
                rawQuery.moveToNext();
            }
        }
        rawQuery.close();
        return loginTag;
    }

    /**
     * Asks for confirmation before switching theme. The swatch's tag must be a colour string
     * Color.parseColor accepts, since it is both matched against six fixed values and parsed as
     * the new colour.
     */
    public void onColorClicked(final View view) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_exit_dialogue);
        TextView message = (TextView) dialog.findViewById(R.id.tvMsg);
        TextView Title = (TextView) dialog.findViewById(R.id.tvFileNameForDeteleConfirmDialog);

        Title.setText(getResources().getString(R.string.apply_theme));
        message.setText(getResources().getString(R.string.are_u_sure_u_want_to_apply_this_theme));
        dialog.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {// Cancel
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {// Ok
            @Override
            public void onClick(View view2) {

                // Each branch shrinks all swatches to 46dp, enlarges the chosen one to 60dp and
                // records its index; a tag matching no branch still applies its colour below.
                if (view.getTag().toString().equals("#ff009688")) {
                    Log.e(logTag, "onClick: green_500");
                    resizeThemeSwatches();
                    SettingActivity.greenView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                    selectedThemeIndex = 0;
                } else if (view.getTag().toString().equals("#ffe48a2a")) {
                    Log.e(logTag, "onClick: red_500");
                    resizeThemeSwatches();
                    SettingActivity.redView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                    selectedThemeIndex = 1;
                } else if (view.getTag().toString().equals("#ff3f51b5")) {
                    Log.e(logTag, "onClick: purple_500");
                    resizeThemeSwatches();
                    SettingActivity.purpleView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                    selectedThemeIndex = 2;
                } else if (view.getTag().toString().equals("#ff4caf50")) {
                    Log.e(logTag, "onClick: blue_500");
                    selectedThemeIndex = 3;
                    resizeThemeSwatches();
                    SettingActivity.blueView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                } else if (view.getTag().toString().equals("#ff607d8b")) {
                    Log.e(logTag, "onClick: black_500");
                    selectedThemeIndex = 4;
                    resizeThemeSwatches();
                    SettingActivity.blackView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                } else if (view.getTag().toString().equals("#ffff9800")) {
                    Log.e(logTag, "onClick: orange_500");
                    selectedThemeIndex = 5;
                    resizeThemeSwatches();
                    SettingActivity.orangeView.setLayoutParams(new LinearLayout.LayoutParams(PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this), PasswordLockActivity.dpToPx(60.0f, PasswordLockActivity.this)));
                }

                int color = Color.parseColor(view.getTag().toString());

                // themeStore must be set, which loadThemeColor in onCreate ensures.
                themeStore.setStyle(color);



                setTheme(PasswordLockActivity.getThemeStyle(PasswordLockActivity.this));

                // The activity is finished and MainActivity restarted so screens are rebuilt with
                // the newly stored colour.
                finish();
                Intent intent = new Intent(PasswordLockActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CALL", "TOP onCreate CALL");
        // A fresh create starts unlocked, so the dialog built below is shown only after a later
        // pause and resume.
        lockRequired = false;
        PasswordLockActivity.ignorePauseLock = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // With a translucent status bar, this view of status-bar height is added to the decor
            // view to give the bar a colour; applyStatusBarColor repaints it once the theme colour
            // is loaded.
            statusBarView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView.setBackgroundColor(themeColor);
            statusBarView.setLayoutParams(params);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView);
        }

        loadThemeColor();
        applyTheme(this.themeColor);
        applyStatusBarColor(this.themeColor);

        // The saved language is pushed into the application resources before showLockDialog, so
        // the dialog's strings come out in that language.
        Locale myLocale = new Locale(PrefsStore.getInstance(this).getString(PrefsStore.keyLanguage, ""));

        Locale.setDefault(myLocale);

        Configuration config = new Configuration();
        config.locale = myLocale;

        getApplicationContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics() );

        showLockDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!ignorePauseLock) {
            lockRequired = true;
        }
        ignorePauseLock = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lockRequired) {
            setEnteredPassword(this, "");
            this.passwordField.setText(this.enteredPassword);
            this.lockDialog.show();
        }
    }

    /**
     * Reads the internal status_bar_height dimension through reflection; any failure prints the
     * stack trace and returns 0, which gives a zero-height colour view.
     */
    public int getStatusBarHeight() {
        // status bar height
        int result = 0;

        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Field field = c.getField("status_bar_height");
            Object obj = c.newInstance();
            int x = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    /**
     * Closing this screen first means returning from ForgetPasswordActivity does not land back on
     * this lock.
     */
    class ForgetPasswordClickListener implements View.OnClickListener {
        ForgetPasswordClickListener() {
        }

        @Override
        public void onClick(View v) {
            finish();
            Intent forgetPasswordIntent = new Intent(PasswordLockActivity.this, ForgetPasswordActivity.class);
            forgetPasswordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(forgetPasswordIntent);
        }
    }

    /**
     * Handles all 12 keys by their numeric tag: keys 1 to 9 and 11 add a digit, 10 is back, 12 is
     * clear. After each press the field is refreshed and the entry is checked against the stored
     * password lengths.
     */
    class KeypadClickListener implements View.OnClickListener {
        KeypadClickListener() {
        }

        @Override
        public void onClick(View v) {
            int keyCode = Integer.parseInt(v.getTag().toString());
            switch (keyCode) {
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
                    // At most four digits are accepted: at length 4 further digits are dropped and
                    // the field only fades in again.
                    if (PasswordLockActivity.this.enteredPassword.length() <= 3) {
                        StringBuilder stringBuilder;
                        // Key 11 sits between back and clear in the bottom row and appends 0
                        // instead of its own number.
                        if (keyCode != 11) {
                            stringBuilder = new StringBuilder(String.valueOf(PasswordLockActivity.this.enteredPassword));
                            PasswordLockActivity.this.enteredPassword = stringBuilder.append(keyCode).toString();
                            break;
                        }
                        stringBuilder = new StringBuilder(String.valueOf(PasswordLockActivity.this.enteredPassword));
                        PasswordLockActivity.this.enteredPassword = stringBuilder.append("0").toString();
                        break;
                    }
                    Animation animation = AnimationUtils.loadAnimation(PasswordLockActivity.this.getApplicationContext(), android.R.anim.fade_in);
                    PasswordLockActivity.this.passwordField.startAnimation(animation);
                    return;
                case 10:
                    // With a stored password, or with nothing typed, back sends the user to the
                    // home screen instead of deleting; it removes the last digit only when no
                    // password is stored and input exists.
                    if (PasswordLockActivity.this.hasPassword || PasswordLockActivity.this.enteredPassword.length() <= 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }
                    PasswordLockActivity.this.enteredPassword = PasswordLockActivity.this.enteredPassword.substring(0, PasswordLockActivity.this.enteredPassword.length() - 1);
                    break;
                case 12:
                    // With a stored password, clear deletes one digit; on an empty entry it falls
                    // through to the reset below.
                    if (PasswordLockActivity.this.hasPassword) {
                        if (PasswordLockActivity.this.enteredPassword.length() > 0) {
                            PasswordLockActivity.this.enteredPassword = PasswordLockActivity.this.enteredPassword.substring(0, PasswordLockActivity.this.enteredPassword.length() - 1);
                            break;
                        }
                    } else if (PasswordLockActivity.this.enteredPassword.length() > 3 && PasswordLockActivity.this.enteredPassword.length() < 5) {
                        if (PasswordLockActivity.this.enteredPassword.length() <= 4) {
                            PasswordLockActivity.this.verifyPassword();
                            break;
                        }
                        Animation fadeIn = AnimationUtils.loadAnimation(PasswordLockActivity.this.getApplicationContext(), android.R.anim.fade_in);
                        PasswordLockActivity.this.passwordField.startAnimation(fadeIn);
                        return;
                    }
                    PasswordLockActivity.setEnteredPassword(PasswordLockActivity.this, "");
                    PasswordLockActivity.this.passwordField.setText(PasswordLockActivity.this.enteredPassword);
                    if (!PasswordLockActivity.this.hasPassword) {
                        View rlCenter = PasswordLockActivity.this.lockDialog.findViewById(R.id.rlCenter);
                        YoYo.with(Techniques.Shake)
                                .duration(600)
                                .playOn(rlCenter);
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                        break;
                    }
                    break;
            }
            PasswordLockActivity.this.passwordField.setText(PasswordLockActivity.this.enteredPassword);
            // Verification starts automatically once the entry's length equals the primary
            // password's length, or else the secondary one's; for example, with a 4-digit primary
            // and 6-digit secondary, typing stops at 4 digits and only the primary length ever
            // matches.
            if (PasswordLockActivity.this.hasPassword && PasswordLockActivity.this.primaryPassword.length() == PasswordLockActivity.this.enteredPassword.length()) {
                PasswordLockActivity.this.verifyPassword();
            } else if (PasswordLockActivity.this.hasPassword && PasswordLockActivity.this.secondaryPassword != null && PasswordLockActivity.this.secondaryPassword.length() == PasswordLockActivity.this.enteredPassword.length()) {
                PasswordLockActivity.this.verifyPassword();
            }
        }
    }

}
