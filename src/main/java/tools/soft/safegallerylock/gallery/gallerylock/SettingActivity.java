/*
 * Settings screen with four rows that open other screens, a back button and six colour swatches,
 * of which the one matching the inherited selectedThemeIndex is drawn larger. onCreate finds the
 * swatches, opens LockedFilesDb, reads the fake passcode preference and then sizes the swatches. A
 * row tap in onComplete records the row in pendingActionId, then either shows a loaded
 * interstitial ad or opens the target screen at once. launchingActivity is set true in onStart and
 * onPause and cleared by each open method, so onPause finishes this screen unless one of those
 * methods has just run.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.view.CheckableRelativeLayout;
import com.google.android.gms.ads.InterstitialAd;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.language.LanguageActivity;

public class SettingActivity extends PasswordLockActivity implements
		View.OnClickListener, com.rey.material.demo.RippleView.OnRippleCompleteListener {

	/**
	 * Loaded from the "FIRSTCALLFAKE" preference; when true, onCreate changes the fake passcode
	 * row's label.
	 */
	private boolean fakePasscodeSet;
	/**
	 * When true, onResume clears it and sets the inherited lockRequired to false before calling
	 * super.onResume.
	 */
	private boolean needsRelaunch = false;

	/**
	 * Static, so the six swatch fields are shared by every instance and each onCreate overwrites
	 * them with its own views.
	 */
	public static ImageView greenView;
	public static ImageView redView;
	public static ImageView purpleView;
	public static ImageView blueView;
	public static ImageView blackView;
	public static ImageView orangeView;
	/**
	 * True means the next onPause sets result 1234 and finishes this activity.
	 */
	boolean launchingActivity;
	LockedFilesDb lockedFilesDb;
	/**
	 * Filled from columns 0 and 1 of the first logininfo row by hasStoredPassword.
	 */
	String savedLogin, savedPassword;
	private InterstitialAd interstitialAd;
	/**
	 * Starts at 0, which matches no generated R.id value, so the runPendingAction call in onCreate
	 * does nothing on a new instance.
	 */
	private int pendingActionId;

	/**
	 * Sets all six swatches to 46 dp squares, so that the one enlarged to 60 dp afterwards is the
	 * only large one.
	 */
	private void resetSwatchSizes() {
		greenView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
		redView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
		blackView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
		blueView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
		orangeView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
		purpleView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(46.0F,
				this), dpToPx(46.0F, this)));
	}

	/**
	 * Must run before onStart, because hasStoredPassword reads through lockedFilesDb.
	 */
	private void initData() {

		lockedFilesDb = new LockedFilesDb(this);

	}

	@SuppressWarnings("deprecation")
	private void setListeners() {
		((CheckableRelativeLayout) findViewById(R.id.rlChangePassword))
				.setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlRecoveryMail))
				.setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlFakePasscode))
				.setOnRippleCompleteListener(this);
		((CheckableRelativeLayout) findViewById(R.id.rlChooseLanguage))
				.setOnRippleCompleteListener(this);

		findViewById(R.id.btnBack).setOnClickListener(this);

	}

	/**
	 * Runs the same open method onComplete would pick for the stored row id, without checking the
	 * ad.
	 */
	private void runPendingAction() {
		switch (pendingActionId) {
		case R.id.rlChangePassword:
			openPasswordChange();
			break;

		case R.id.rlRecoveryMail:
			openRecoveryMail();
			break;

		case R.id.rlFakePasscode:
			openFakePasscode();
			break;
		case R.id.rlChooseLanguage:
			openLanguage();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the first logininfo row into savedLogin and savedPassword; returns false when the
	 * table has no rows or any step throws. onStart calls it only to fill those fields and does
	 * not use the result.
	 */
	private boolean hasStoredPassword() {
		boolean hasPassword = true;
		SQLiteDatabase db = this.lockedFilesDb.helper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from logininfo", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				savedLogin = cursor.getString(0);
				savedPassword = cursor.getString(1);

			} else {
				hasPassword = false;
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			hasPassword = false;
		}
		return hasPassword;

	}

	/**
	 * Defaults to false when the key has never been stored.
	 */
	private void loadFakePasscodeFlag() {
		fakePasscodeSet = PrefsStore.getInstance(this)
				.getBoolean("FIRSTCALLFAKE", false);
	}

	/**
	 * Clearing launchingActivity keeps the onPause that follows startActivity from finishing this
	 * screen; this method and openRecoveryMail also clear the inherited loginChecked flag.
	 */
	private void openLanguage() {
		launchingActivity = false;

		loginChecked = false;

		Intent intent = new Intent(this, LanguageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intent);
		// Passing 0 for both animations plays no transition between the two screens.
		overridePendingTransition(0, 0);

	}

	private void openFakePasscode() {
		launchingActivity = false;

		Intent intent = new Intent(this, FakePasscode.class);
		startActivity(intent);
		overridePendingTransition(0, 0);

	}

	private void openRecoveryMail() {
		launchingActivity = false;

		loginChecked = false;
		Intent intent = new Intent(this, PasswordRecoveryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The "settings" extra is put under the "coming_from" key for the recovery screen.
		intent.putExtra("coming_from", "settings");
		startActivity(intent);
		overridePendingTransition(0, 0);

	}

	private void openPasswordChange() {
		launchingActivity = false;

		Intent intent = new Intent(this, PasswordChangeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		startActivity(intent);
		overridePendingTransition(0, 0);

	}

	/**
	 * The row id is stored before either branch, so runPendingAction can later run the same action that
	 * was chosen here.
	 */
	@Override
	public void onComplete(com.rey.material.demo.RippleView view) {
		switch (view.getId()) {
		case R.id.rlChangePassword:
			pendingActionId = R.id.rlChangePassword;
			// Each row takes this branch only when interstitialAd exists and isLoaded() returns true.
			// Otherwise the action starts at once.
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openPasswordChange();
			}

			break;

		case R.id.rlRecoveryMail:
			pendingActionId = R.id.rlRecoveryMail;
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openRecoveryMail();
			}
			break;

		case R.id.rlFakePasscode:
			pendingActionId = R.id.rlFakePasscode;
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openFakePasscode();
			}

			break;
		case R.id.rlChooseLanguage:
			pendingActionId = R.id.rlChooseLanguage;
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				openLanguage();
			}
			break;
		default:

			break;
		}

	}

	/**
	 * Like the back button in onClick, sets the inherited ignorePauseLock flag after finishing.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		launchingActivity = false;
		finish();
		ignorePauseLock = true;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			ignorePauseLock = true;
			break;

		default:
			break;
		}

	}

	/**
	 * The swatch fields must be assigned before the sizing block below, which calls
	 * resetSwatchSizes on all six.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		greenView = ((ImageView) findViewById(R.id.ivGreen));
		redView = ((ImageView) findViewById(R.id.ivRed));

		purpleView = ((ImageView) findViewById(R.id.ivPurple));
		blueView = ((ImageView) findViewById(R.id.ivBlue));
		blackView = ((ImageView) findViewById(R.id.ivBlack));
		orangeView = ((ImageView) findViewById(R.id.ivOrange));
		initData();
		setListeners();

		loadFakePasscodeFlag();

		runPendingAction();

		TextView fakePasscode = (TextView) findViewById(R.id.tvfakePassword);

		if (fakePasscodeSet) {
			fakePasscode.setText(getResources().getString(
					R.string.change_fake_passcode));
		}

		// Indexes 0 to 5 select green, red, purple, blue, black and orange; for example, index 3
		// makes all six 46 dp and then blue 60 dp. Any other index leaves the layout sizes
		// unchanged.
		if (selectedThemeIndex == 0) {
			resetSwatchSizes();
			greenView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(
					60.0F, this), dpToPx(60.0F, this)));
		} else if (selectedThemeIndex == 1) {
			resetSwatchSizes();
			redView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(60.0F,
					this), dpToPx(60.0F, this)));
		} else if (selectedThemeIndex == 2) {
			resetSwatchSizes();
			purpleView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(
					60.0F, this), dpToPx(60.0F, this)));
		} else if (selectedThemeIndex == 3) {
			resetSwatchSizes();
			blueView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(60.0F,
					this), dpToPx(60.0F, this)));
		} else if (selectedThemeIndex == 4) {
			resetSwatchSizes();
			blackView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(
					60.0F, this), dpToPx(60.0F, this)));
		} else if (selectedThemeIndex == 5) {
			resetSwatchSizes();
			orangeView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(
					60.0F, this), dpToPx(60.0F, this)));
		}
	}

	/**
	 * The flag is reset to true after the check, so each later pause finishes the screen unless an
	 * open method clears the flag again first.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (launchingActivity) {
			Intent localIntent = new Intent();
			setResult(1234, localIntent);
			finish();
		}
		launchingActivity = true;

	}

	@Override
	public void onResume() {
		// The flag is consumed once, and lockRequired is changed before super.onResume runs, so
		// the parent's resume sees the new value.
		if (needsRelaunch) {
			needsRelaunch = false;
			lockRequired = false;
		}
		super.onResume();
	}

	/**
	 * Marks the screen for finishing on its next pause and reloads the stored login from the
	 * database that initData opened.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		launchingActivity = true;
		hasStoredPassword();

	}
}
