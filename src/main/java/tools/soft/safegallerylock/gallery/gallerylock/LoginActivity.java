/*
 * Presents a numeric PIN lock screen that either checks a typed four-digit code against the rows
 * of the "logininfo" table or, when the table is empty or the screen came from the forget-password
 * flow, walks the user through creating one by entering it twice. onCreate must run findViews
 * before setupKeypad, because setupKeypad writes to those views, creates the LoginDb helper that
 * every query here uses, and builds the twelve keys before relabelling keys 10 and 12. Each key
 * press goes through KeypadClickListener, which grows or trims inputPassword and then calls
 * handlePasswordSubmit. A successful login stores the matched row's TAG under
 * "check_password_type" and opens MainActivity. The screen also preloads an AdMob interstitial,
 * requests camera and storage permissions, and registers a connectivity receiver only between
 * onResume and onPause.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Button;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.image.model.MediaInfo;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.LoginDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;
import tools.soft.safegallerylock.splash.common.AppConfig;
import tools.soft.safegallerylock.splash.common.TokenTask;
import tools.soft.safegallerylock.splash.model.AppInfo;
import tools.soft.safegallerylock.splash.network.AppLoader;
import tools.soft.safegallerylock.splash.receiver.NetworkChangeReceiver;

public class LoginActivity extends PasswordLockActivity implements InterstitialAdListener, AppLoader.AppsListener {

    /**
     * Holds the stored password that last matched the typed code, in a static field so it outlives
     * this activity.
     */
    public static String matchedPassword;
    /**
     * Keys indexed by tag minus one, so keyButtons[9] is tag 10 (back or clear) and keyButtons[11]
     * is tag 12 (clear, next or Ok).
     */
    private final Button[] keyButtons = new Button[12];
    PrefsStore prefs;
    int launchSource;
    /**
     * Next tag and id for addKeyButton, counting from 1; it must be reset to 1 before buildKeypad
     * or the array index overflows.
     */
    private int keyIndex2;
    private int keyMargin2;
    private int buttonWidth;
    private int buttonHeight;
    private RelativeLayout keyContainer3;
    private EditText passwordField3;
    /**
     * Mode flag: true means verify an existing password, false means the two-step creation flow.
     */
    private boolean hasPassword2 = false;
    /**
     * First code typed during creation; an empty value means the screen is waiting for the first
     * entry.
     */
    private String firstEntry;
    private String inputPassword;
    private String savedTime;
    private LoginDb dbHelper2;
    private String storedPassword;
    private TextView displayText;
    private TextView appNameView;
    private ContentValues savedValues;
    private TextView forgetView;
    private int wrongCount;
    private ArrayList<MediaInfo> passwordList;
    private AppLoader appLoader;
    private boolean resumed = false;

    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private ProgressDialog progressDialog;
    private NetworkChangeReceiver networkReceiver;
    private String[] numberLabels = new String[12];

    /**
     * Creates one keypad button at pixel offset (x, y) and stores it in keyButtons. Its label
     * comes from R.array.number at position keyIndex2 - 1, and its tag is keyIndex2, which
     * KeypadClickListener parses back as the key number.
     */
    private void addKeyButton(int x, int y, String tag) {
        final Button button = new Button(this);
        button.setTag(keyIndex2);
        button.setId(keyIndex2);
        button.applyStyle(R.style.FullRipple);
        numberLabels = getResources().getStringArray(R.array.number);
        button.setText(numberLabels[keyIndex2 - 1]);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18.0f);
        button.setBackgroundColor(ThemeColors.getPrimaryDarkColor(this));
        button.setTypeface(null, Typeface.BOLD);
        button.setOnClickListener(new KeypadClickListener());
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        params.leftMargin = x;
        params.topMargin = y;
        button.setLayoutParams(params);
        keyContainer3.addView(button);
        keyButtons[keyIndex2 - 1] = button;
        keyIndex2++;
    }


    /**
     * Adds the permission to permissionsNeeded when it is missing on API 23 and above. It returns
     * false only when the permission is missing and the system would not show a rationale. Below
     * API 23 nothing is added and the result is true.
     */
    private boolean addMissingPermission(List<String> permissionsNeeded, final String permission) {
        boolean shouldShowRationale = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    shouldShowRationale = false;
            }
        }
        return shouldShowRationale;
    }

    /**
     * Builds the AdMob interstitial with the unit id from resources. The listener only matters for
     * onAdClosed, which starts loading the next ad so a later showInterstitial can find a loaded
     * one.
     */
    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.Admob_Interestrial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                requestInterstitialAd();
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

    }

    /**
     * Chooses the endpoint from the flag: the exit list uses "app_link/tools_exit/" and otherwise
     * "app_link/tools_splash/". The flag is passed through so onAppsLoaded can tell which list
     * came back.
     */
    private void fetchAppList(boolean isExit) {
        if (isExit)
            appLoader.fetchApps(LoginActivity.this, "app_link/tools_exit/", isExit);
        else
            appLoader.fetchApps(LoginActivity.this, "app_link/tools_splash/", isExit);
    }

    /**
     * Reads only the bounds of R.drawable.one, without decoding pixels, and scales its
     * height-to-width ratio to the given width. For example, a 120x100 image and a width of 270
     * give 120 / 100 * 270 = 324.
     */
    private float computeKeyHeight(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.one, options);
        float sampleHeight = options.outHeight;
        float sampleWidth = options.outWidth;
        return (sampleHeight / sampleWidth * width);
    }

    private void requestInterstitialAd() {
        if (interstitialAd != null)
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad only when one has finished loading; otherwise it does nothing and never blocks
     * the flow.
     */
    private void showInterstitial() {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
    }

    /**
     * Starts a TokenTask with "DEMO" unless the "token" boolean preference is already set.
     */
    private void sendTokenIfNeeded() {
        if (!AppConfig.getBooleanPref(LoginActivity.this, "token"))
            new TokenTask(LoginActivity.this).execute("DEMO");
    }

    /**
     * Collects each missing runtime permission and asks for all of them in one request with code
     * 124, which onRequestPermissionsResult handles.
     */
    private void requestMissingPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final List<String> permissionsNeeded = new ArrayList<>();
            final List<String> permissionsList = new ArrayList<>();
            if (!addMissingPermission(permissionsList, android.Manifest.permission.CAMERA))
                permissionsNeeded.add("camera");
            if (!addMissingPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addMissingPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
            } else {
                Log.d("ABSOLUTE", "c");
            }
        }
    }

    private void findViews() {
        keyContainer3 = (RelativeLayout) findViewById(R.id.keyContainer);
        passwordField3 = (EditText) findViewById(R.id.editPwd);
        displayText = (TextView) findViewById(R.id.txtDisplay);
        appNameView = (TextView) findViewById(R.id.appNameDisplay);
        forgetView = (TextView) findViewById(R.id.forget_password);
    }

    /**
     * Sizes the keys from the screen width and the R.string.dpi_indicator resource, builds the
     * grid, and picks the mode. With indicator "1" on a 1080 px wide screen, the width is
     * (int)(1080 / 4.7) = 229 with a margin of 3. Values "3" to "5" divide by 3.5 and use a margin
     * of 4. Any other value leaves the width, height and margin at 0.
     */
    private void setupKeypad() {
        prefs = PrefsStore.getInstance(this);
        appNameView.setVisibility(View.GONE);
        dbHelper2 = new LoginDb(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        keyMargin2 = 0;
        String dpiString = getResources().getString(R.string.dpi_indicator);
        if (dpiString.equals("1")) {
            keyMargin2 = 3;
            buttonWidth = (int) (displayMetrics.widthPixels / 4.7f);
            buttonHeight = (int) computeKeyHeight(buttonWidth);
        } else if (dpiString.equals("2")) {
            keyMargin2 = 3;
            buttonWidth = (int) (displayMetrics.widthPixels / 4.0f);
            buttonHeight = (int) computeKeyHeight(buttonWidth);
        } else if (dpiString.equals("3")) {
            keyMargin2 = 4;
            buttonWidth = (int) (displayMetrics.widthPixels / 3.5f);
            buttonHeight = (int) computeKeyHeight(buttonWidth);
        } else if (dpiString.equals("4")) {
            buttonWidth = (int) (displayMetrics.widthPixels / 3.5f);
            buttonHeight = (int) computeKeyHeight(buttonWidth);
            keyMargin2 = 4;
        } else if (dpiString.equals("5")) {
            buttonWidth = (int) (displayMetrics.widthPixels / 3.5f);
            buttonHeight = (int) computeKeyHeight(buttonWidth);
            keyMargin2 = 4;
        }
        inputPassword = "";
        keyIndex2 = 1;
        wrongCount = 0;
        // Runs before the relabelling below, because keyButtons is only filled by buildKeypad.
        buildKeypad();
        boolean ret = hasStoredPassword();
        // In verify mode, key 12 clears and key 10 reads back. In create mode, key 12 advances and
        // key 10 clears, which matches the handling in KeypadClickListener.
        if (ret) {
            displayText.setText(getString(R.string.enter_password));
            hasPassword2 = true;
            keyButtons[11].setText(getResources().getString(R.string.clear));
            keyButtons[9].setText(getResources().getString(R.string.back));
            forgetView.setVisibility(View.VISIBLE);
        } else {
            displayText.setText(getString(R.string.create_password_4_8));
            hasPassword2 = false;
            keyButtons[11].setText(getResources().getString(R.string.next));
            keyButtons[9].setText(getResources().getString(R.string.clear));
            forgetView.setVisibility(View.GONE);
        }
    }

    private void setupForgetPassword() {
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Lays out 4 rows of 3 keys in row-major order, so tags 1 to 3 form the top row and tags 10,
     * 11 and 12 the bottom row. Each offset is size * index + (index + 1) * margin; with width 270
     * and margin 4, the third column sits at x = 540 + 12 = 552.
     */
    private void buildKeypad() {
        int col = 3;
        int row = 4;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                addKeyButton(buttonWidth * j + (j + 1) * keyMargin2, buttonHeight * i + (i + 1)
                        * keyMargin2, String.valueOf(i) + "," + String.valueOf(j));
            }
        }
    }

    /**
     * Opens MainActivity and finishes this screen, then sets the inherited ignorePauseLock flag.
     */
    private void openMainActivity() {
        final Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        ignorePauseLock = true;
    }

    /**
     * Verify mode does a linear search of the stored passwords. A hit records the matching row's
     * TAG in prefs and opens MainActivity. A miss clears the input, counts the failure, shows the
     * wrong-password text, shakes the centre view for 600 ms and vibrates for 400 ms.
     */
    private void handlePasswordSubmit() {
        if (hasPassword2) {
            // loadPasswords re-queries the table on each evaluation, so every comparison reads
            // current rows.
            for (int j = 0; j < loadPasswords().size(); j++) {
                if (loadPasswords().get(j).getTitle().equals(inputPassword)) {
                    matchedPassword = loadPasswords().get(j).getTitle();
                    prefs.putInt("check_password_type", getLoginTag(matchedPassword));
                    openMainActivity();
                    return;
                }
            }
            inputPassword = "";
            passwordField3.setText(inputPassword);
            wrongCount++;
            displayText.setText(getString(R.string.wrong_password));
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
            return;
        }
        // First creation step: the code is kept in firstEntry, the key becomes Ok, and the user is
        // asked to re-enter it. An interstitial appears here if one has loaded.
        if (TextUtils.isEmpty(firstEntry)) {
            showInterstitial();
            firstEntry = inputPassword;
            inputPassword = "";
            keyButtons[11].setText(getResources().getString(R.string.Ok));
            passwordField3.setText(inputPassword);
            displayText.setText(getString(R.string.re_enter_password));
        } else if (!firstEntry.equals(inputPassword)) {
            keyButtons[11].setText(getResources().getString(R.string.next));
            Toast.makeText(LoginActivity.this, getString(R.string.incorrect), Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
            firstEntry = "";
            inputPassword = "";
            passwordField3.setText(inputPassword);
            displayText.setText(getString(R.string.create_password_4_8));
        } else {
            // Both values of the extra run the same steps. Rows with TAG 0 are deleted first, so
            // the new password replaces the earlier TAG 0 entry while rows with other TAG values
            // stay. The new row stores the password, the formatted current date-time and TAG 0.
            if (getIntent().getBooleanExtra("From_Forget_activity", true)) {
                deleteLoginRows(0);
                hasPassword2 = true;
                savedTime = DateFormat.getDateTimeInstance().format(new Date());
                savedValues = new ContentValues();
                savedValues.put("password", inputPassword);
                savedValues.put("datetxt", savedTime);
                savedValues.put("TAG", 0);
                dbHelper2.insertRecord(savedValues, "logininfo");
                Toast.makeText(LoginActivity.this, getString(R.string.password_saved), Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                ignorePauseLock = true;
            } else {
                deleteLoginRows(0);
                hasPassword2 = true;
                savedTime = DateFormat.getDateTimeInstance().format(new Date());
                savedValues = new ContentValues();
                savedValues.put("password", inputPassword);
                savedValues.put("datetxt", savedTime);
                savedValues.put("TAG", 0);
                dbHelper2.insertRecord(savedValues, "logininfo");
                Toast.makeText(LoginActivity.this, getString(R.string.password_saved), Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                ignorePauseLock = true;
            }
        }
    }

    /**
     * Resets "check_password_type" to 0 so a TAG from an earlier login does not linger before this
     * login succeeds.
     */
    private void resetPasswordType() {
        PrefsStore prefs = PrefsStore.getInstance(LoginActivity.this);
        prefs.putInt("check_password_type", 0);
    }

    @Override
    public int getLoginTag(String s) {
        int loginTag = 0;
        SQLiteDatabase db = dbHelper2.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select TAG from logininfo where password = ?", new String[]{String.valueOf(s)});
        if (cursor.getCount() != 0 && cursor != null) {
            cursor.moveToFirst();
            for (int x = 0; x < cursor.getCount(); x++) {
                loginTag = cursor.getInt(0);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return loginTag;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        progressDialog.dismiss();
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        progressDialog.dismiss();
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps, boolean isExit) {
        if (isExit)
            if (apps != null) {
                AppConfig.exitItems = apps;
            } else {
                AppConfig.exitItems = new ArrayList<AppInfo>();
            }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * Removes every logininfo row with the given TAG and returns true regardless of how many rows
     * were deleted.
     */
    public boolean deleteLoginRows(int tag) {
        SQLiteDatabase db = dbHelper2.helper.getReadableDatabase();
        String delString = "DELETE FROM logininfo WHERE TAG = " + "'" + tag + "'";
        db.execSQL(delString);
        return true;
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        progressDialog.dismiss();
    }

    /**
     * When a network is available, it sends the token if not yet sent and fetches the exit list
     * while it is still empty. onCreate calls this directly once.
     */
    public void onNetworkChanged() {
        if (AppConfig.isNetworkAvailable(LoginActivity.this)) {
            sendTokenIfNeeded();
            if (AppConfig.exitItems.size() <= 0)
                fetchAppList(true);
        }
    }

    /**
     * Returns true when logininfo has at least one row and also caches the first row's first
     * column in storedPassword. When launched with "From_Forget_activity" (default false), the
     * count is forced to 0 so the screen enters creation mode even if rows exist. Any exception
     * during the query yields false.
     */
    public boolean hasStoredPassword() {
        SQLiteDatabase dbase = dbHelper2.helper.getReadableDatabase();
        boolean indicator = false;
        try {
            Cursor cursor = dbase.rawQuery("select * from logininfo", null);
            int count = cursor.getCount();
            if (getIntent().getBooleanExtra("From_Forget_activity", false))
                count = 0;
            if (count > 0) {
                indicator = true;
                cursor.moveToFirst();
                storedPassword = cursor.getString(0);
                storedPassword = cursor.getString(0);
            } else {
                indicator = false;
            }
            cursor.close();
            dbase.close();
        } catch (Exception e) {
            indicator = false;
        }

        return indicator;
    }

    /**
     * Rebuilds passwordList from every logininfo row, reading columns 0, 1 and 2 by position into
     * the title, label and position fields. This depends on the table's column order, and an empty
     * table yields an empty list.
     */
    public ArrayList<MediaInfo> loadPasswords() {
        passwordList = new ArrayList<MediaInfo>();
        SQLiteDatabase dbase = dbHelper2.helper.getReadableDatabase();
        Cursor cursor = dbase.rawQuery("select * from logininfo", null);
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            storedPassword = cursor.getString(0);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    MediaInfo item = new MediaInfo();
                    item.setTitle(cursor.getString(0));
                    item.setLabel(cursor.getString(1));
                    item.setPosition(cursor.getInt(2));
                    passwordList.add(item);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();

        return passwordList;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the hidden folders before any other setup.
        PathUtils.createHiddenFolders();
        ignorePauseLock = true;
        setContentView(R.layout.login_activity);
        loadInterstitial(this);
        requestInterstitialAd();
        appLoader = new AppLoader();
        // Records which screen launched this one, from the "activity" extra, with 0 when absent.
        launchSource = getIntent().getIntExtra("activity", 0);
        findViews();
        setupKeypad();
        setupForgetPassword();
        resetPasswordType();
        loadPasswords();
        if (getIntent().getBooleanExtra("From_Forget_activity", true) == hasStoredPassword()) {
            hasStoredPassword();
        }
        // Checks connectivity once at start, since the receiver is not registered until onResume.
        onNetworkChanged();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            requestMissingPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        lockRequired = false;
        if (getIntent().getBooleanExtra("From_Forget_activity", false)) {
            lockRequired = true;
        }
        if (getIntent().getBooleanExtra("from_password_change", false)) {
            lockRequired = true;
        }
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 only covers read-storage. A denial asks for it again while it is
            // still not granted.
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ;
                else {
                    if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
                return;
            }
            // Each of the three permissions defaults to granted and is then overwritten from the
            // results. A permission left out of the request, because it was already held,
            // therefore counts as granted. Any denial shows a toast and finishes the activity.
            case 124: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.d("ABSOLUTE", "d");
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }

                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        if (resumed) {
            resumed = false;
            lockRequired = false;
        }
        super.onResume();
        inputPassword = "";
        passwordField3.setText(inputPassword);
        networkReceiver = new NetworkChangeReceiver(this);
        this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Turns key presses into edits of inputPassword, then checks the current length against each
     * stored password to decide when to submit.
     */
    class KeypadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int buttonId = Integer.parseInt(view.getTag().toString());
            switch (buttonId) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                // Tag 11 is the zero key. Digit keys are ignored once four digits are typed, with
                // only a fade-in on the field, so the code never exceeds four characters.
                case 11:
                    if (inputPassword.length() > 3) {
                        passwordField3.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                        return;
                    }

                    if (buttonId != 11)
                        inputPassword = inputPassword + buttonId;
                    else
                        inputPassword = inputPassword + "0";
                    break;

                case 10:
                    // Tag 10 goes to the home screen in verify mode, or in create mode when
                    // nothing is typed. Otherwise it removes the last digit.
                    if (hasPassword2 || inputPassword.length() <= 0) {
                        final Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        inputPassword = inputPassword.substring(0,
                                inputPassword.length() - 1);
                    }
                    break;

                case 12:
                    // In create mode, tag 12 submits only when exactly four digits are typed. Any
                    // other length clears the input and shows the 4-8 prompt with a shake and
                    // vibration. In verify mode it deletes the last digit.
                    if (!hasPassword2) {
                        if (inputPassword.length() > 3 && inputPassword.length() < 5) {
                            ((Button)view).setText("Ok");

                            if (inputPassword.length() > 4) {
                                passwordField3.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                                return;
                            }
                            handlePasswordSubmit();
                        } else {
                            inputPassword = "";
                            passwordField3.setText(inputPassword);
                            if (!hasPassword2) {
                                displayText.setText(getString(R.string.create_password_4_8));
                                YoYo.with(Techniques.Shake).duration(600).playOn(findViewById(R.id.rlCenter));
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
                            }
                        }
                    } else if (inputPassword.length() > 0) {
                        inputPassword = inputPassword.substring(0,
                                inputPassword.length() - 1);
                    }
                    break;
            }
            passwordField3.setText(inputPassword);
            // Auto-submits once the typed length equals a stored password's length. With "1234"
            // stored, the fourth digit triggers handlePasswordSubmit. The loop stops once the
            // activity is finishing after a successful match.
            for (int j = 0; j < loadPasswords().size() && !isFinishing(); j++) {
                if (hasPassword2 && loadPasswords().get(j).getTitle().length() == inputPassword.length())
                    handlePasswordSubmit();
            }
        }
    }

}
