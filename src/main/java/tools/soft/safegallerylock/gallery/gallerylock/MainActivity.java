/*
 * Runs the app's main screen: two tabs of hidden media (images first, then videos) in a pager, a
 * side drawer menu, and a floating button that creates a new hidden folder for the tab on screen.
 * At startup it binds views, makes sure the .GalleryLocker storage root exists, and loads settings
 * and the saved language. It then builds the tabs and drawer, moves loose files from the storage
 * root into fixed folders with a database record for each, and runs first-start checks. Creating a
 * folder first shows an interstitial ad; the folder record, its directory and the folder screen
 * come only after the ad closes or fails to load. A network receiver is registered in onResume and
 * removed in onPause, and Back goes through an exit screen whose OK result closes this activity.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rey.material.demo.CustomViewPager;
import com.rey.material.widget.EditText;
import com.rey.material.widget.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.DrawableTinter;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;
import tools.soft.safegallerylock.splash.ExitActivity;
import tools.soft.safegallerylock.splash.WebActivityp;
import tools.soft.safegallerylock.splash.common.AppConfig;
import tools.soft.safegallerylock.splash.network.AppLoader;
import tools.soft.safegallerylock.splash.model.AppInfo;
import tools.soft.safegallerylock.splash.receiver.NetworkChangeReceiver;

/**
 * loginChecked is inherited state; this class clears it before opening settings or a new folder's
 * screen. The ad and app-list callbacks arrive through the two listener interfaces implemented
 * here.
 */
public class MainActivity extends PasswordLockActivity implements
		View.OnClickListener, InterstitialAdListener, AppLoader.AppsListener {

	/**
	 * Created in initData; moveLegacyFiles uses it to relocate each loose file.
	 */
	FileUtils fileMover;
	ArrayList<String> folderNames;
	/**
	 * Target folder of the move loop running now; moveLegacyFiles sets it for images and again for
	 * videos.
	 */
	private String destDirPath;
	/**
	 * Root of hidden storage that collectLooseFiles lists; moveLegacyFiles sets it before the
	 * scan.
	 */
	private String hiddenRootPath;
	private File noMediaDir, currentFile;
	/**
	 * Filled by collectLooseFiles with absolute paths of files that decode as images;
	 * videoFilePaths takes every other file.
	 */
	private ArrayList<String> imageFilePaths;
	private ArrayList<String> videoFilePaths;
	private File videoDestFile;
	private File[] mediaFiles;
	private ContentValues contentValues;
	/**
	 * Every insert in this class goes to its "lockedfiles" table.
	 */
	LockedFilesDb lockedFilesDb;
	/**
	 * Static, so other classes can read it. Set true when a non-empty name is confirmed, and set
	 * false once the folder record is written.
	 */
	public static boolean folderDialogOpen = false;
	private PrefsStore prefs;
	boolean showSplash = true;
	/**
	 * Holds R.id.drawer_setting or R.id.drawer_help after those drawer items; its default 0
	 * matches no case in reopenPendingScreen.
	 */
	private int pendingMenuId;
	/**
	 * Read from the "check_password_type" pref, 0 when unset. Value 1 hides drawer item 2, and
	 * each new folder record stores it as TAG.
	 */
	private int passwordType;
	/**
	 * Public static, so code outside this activity can set the counts without an instance;
	 * bindViews assigns them.
	 */
	public static TextView imageCountView, videoCountView;
	private TextView hiddenImageMsg, hiddenVideoMsg;
	private ImageView imageIcon, videoIcon;

	/**
	 * Reflected handle on the fragment manager's active-fragment list; it stays null when the
	 * lookup in the static block fails.
	 */
	private static final java.lang.reflect.Field fragmentListField;

	/**
	 * Links each tab kind to the string resource used as its title.
	 */
	public enum MediaType {
		Video(R.string.videos), Image(R.string.images);

		/**
		 * The constructor always overwrites this initial value.
		 */
		private int titleRes = R.string.images;

		MediaType(int titleRes) {
			this.titleRes = titleRes;
		}

		public int getTitleRes() {
			return titleRes;
		}
	}

	/**
	 * Tab order: position 0 is images and 1 is videos. onPageSelected and onClick test these same
	 * indexes.
	 */
	private MediaType[] tabTypes = { MediaType.Image, MediaType.Video };

	static {
		// Any exception is swallowed. fragmentListField then stays null, and the adapter's read of
		// it fails inside its own catch.
		java.lang.reflect.Field tmpFragmentListField = null;
		try {
			tmpFragmentListField = Class.forName("android.support.v4.app.FragmentManagerImpl")
					.getDeclaredField("mActive");
			tmpFragmentListField.setAccessible(true);
		} catch (Exception e) {
		}
		fragmentListField = tmpFragmentListField;
	}

	/**
	 * Keeps one fragment per tab slot so the pager gets the same instance each time it asks for a
	 * position.
	 */
	private class GalleryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Two fixed slots; getCount returns this length, so tabTypes must have exactly two entries
		 * to match.
		 */
		android.support.v4.app.Fragment[] fragments = new android.support.v4.app.Fragment[2];
		MediaType[] types;

		@SuppressWarnings("unchecked")
		public GalleryPagerAdapter(FragmentManager fm,
				MediaType[] tabTypes) {
			super(fm);
			this.types = tabTypes;

			// Fragments that fm already holds are read through the reflected list and put back
			// into their tab slots, so getItem(position) returns them instead of creating new ones. Any
			// failure here leaves all slots empty.
			try {
				ArrayList<android.support.v4.app.Fragment> activeFragments = (ArrayList<android.support.v4.app.Fragment>) fragmentListField
						.get(fm);
				// Null entries fail both instanceof tests and are skipped.
				if (activeFragments != null) {
					for (android.support.v4.app.Fragment fragment : activeFragments) {
						if (fragment instanceof HiddenImageListFragment) {
							assignFragment(MediaType.Image, fragment);
						} else if (fragment instanceof VideoFolderFragment) {
							assignFragment(MediaType.Video, fragment);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Linear search for the tab index of a type; for Video with tabTypes {Image, Video} the
		 * loop stops at position 1.
		 */
		private void assignFragment(MediaType type, android.support.v4.app.Fragment fragment) {
			int position = 0;
			for (position = 0; position < types.length; position++) {
				if (types[position] == type) {
					break;
				}
			}

			// ignore if the type is not in the tab type list
			if (position >= types.length)
				return;

			fragments[position] = fragment;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {

			// Lazy creation: a slot already filled from the fragment manager or an earlier call is
			// reused.
			if (fragments[position] == null) {

				switch (types[position]) {
				case Image:
					fragments[position] = HiddenImageListFragment.newInstance();
					break;
				case Video:
					fragments[position] = VideoFolderFragment.newInstance();
					break;
				default:
					break;
				}
			}

			return fragments[position];

		}

		@Override
		public int getCount() {
			// Always 2, from the array size.
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Upper-casing uses the default locale, which initData sets from the saved
			// language.
			return getTitleString(types[position].getTitleRes())
					.toUpperCase();

		}

		/**
		 * Delegates to the activity's getString so titles follow the resources' current locale.
		 */
		String getTitleString(int resid) {
			return getString(resid);
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	/**
	 * Set by onPageSelected. It starts at 0, so the add button opens the image dialog before any
	 * swipe.
	 */
	protected int currentPage = 0;
	protected boolean imageTabActive = false;
	protected boolean videoTabActive = false;
	/**
	 * imageAdProgress serves the image folder flow; imageAdDialog and imageAdInterstitial are read
	 * by the activity's own InterstitialAdListener methods.
	 */
	private ProgressDialog imageAdProgress, imageAdDialog;
	private InterstitialAd imageAdInterstitial, imageAdLoader;
	private ProgressDialog videoAdProgress;
	private InterstitialAd videoAdLoader;
	/**
	 * Must run before showImageAd, which shows this dialog. The dialog cannot be cancelled, so it
	 * stays up until an ad callback dismisses it.
	 */
	private void prepareImageAdProgress() {
		imageAdProgress = new ProgressDialog(this);
		imageAdProgress.setIndeterminate(true);
		imageAdProgress.setCancelable(false);
		imageAdProgress.setMessage("Ad Loading...");
		imageAdProgress.setCanceledOnTouchOutside(false);
	}
	/**
	 * Creates a fresh interstitial for the placement id in R.string.fb_interstitial, installs a
	 * listener, and starts an asynchronous load. The listener shows the ad once loaded, and an
	 * error or a dismissal closes the progress dialog.
	 */
	private void showImageAd() {

		imageAdProgress.show();
		imageAdLoader = new InterstitialAd(this, getString(R.string.fb_interstitial));
		imageAdLoader.setAdListener(new InterstitialAdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				imageAdProgress.dismiss();
			}
			
			@Override
			public void onAdLoaded(Ad ad) {

				imageAdProgress.dismiss();

				// The ad is shown only if it is still present and reports a completed load.
				if (imageAdLoader != null && imageAdLoader.isAdLoaded()) {
					imageAdLoader.show();
				}

			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				imageAdProgress.dismiss();
			}
		});
		imageAdLoader.loadAd();

	}
	/**
	 * Video counterpart of prepareImageAdProgress; it must run before showVideoAd.
	 */
	private void prepareVideoAdProgress() {
		videoAdProgress = new ProgressDialog(this);
		videoAdProgress.setIndeterminate(true);
		videoAdProgress.setCancelable(false);
		videoAdProgress.setMessage("Ad Loading...");
		videoAdProgress.setCanceledOnTouchOutside(false);
	}
	/**
	 * Same as showImageAd but stores the ad in videoAdLoader, so the video dialog can replace its
	 * listener afterwards.
	 */
	private void showVideoAd() {

		videoAdProgress.show();
		videoAdLoader = new InterstitialAd(this, getString(R.string.fb_interstitial));
		videoAdLoader.setAdListener(new InterstitialAdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				videoAdProgress.dismiss();
			}
			
			@Override
			public void onAdLoaded(Ad ad) {

				videoAdProgress.dismiss();

				if (videoAdLoader != null && videoAdLoader.isAdLoaded()) {
					videoAdLoader.show();
				}

			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				videoAdProgress.dismiss();
			}
		});
		videoAdLoader.loadAd();

	}
	/**
	 * Kept in a field so finishStartup and both folder dialogs read one value taken at startup.
	 */
	private void loadPasswordType() {
		passwordType = PrefsStore.getInstance(this).getInt(
				"check_password_type", 0);
	}

	/**
	 * Moves every loose file found directly under the hidden root into Images/<oldImagesDir> or
	 * Videos/<oldVideoDir>. It writes one lockedfiles row per moved file. An IOException on one
	 * file is logged and the loop goes on with the next.
	 */
	private void moveLegacyFiles() {
		imageFilePaths = new ArrayList<String>();
		videoFilePaths = new ArrayList<String>();
		// hiddenRootPath must be set before collectLooseFiles, which lists this folder. The lists are
		// cleared so collectLooseFiles starts from empty.
		hiddenRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/." + "GalleryLocker" + "/";
		imageFilePaths.clear();
		videoFilePaths.clear();
		collectLooseFiles();

		if (imageFilePaths.size() > 0) {

			// File collapses the doubled separator, so this names the same folder as destDirPath
			// below, e.g. .GalleryLocker/Images/<oldImagesDir>.
			File oldFilesDir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ "."
					+ "GalleryLocker"
					+ File.separator
					+ "Images/"
					+ "/" + DrawableTinter.oldImagesDir);

			if (!oldFilesDir.exists()) {
				oldFilesDir.mkdirs();
			}

			destDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "."
					+ "GalleryLocker"
					+ "/"
					+ "Images/"
					+ File.separator + DrawableTinter.oldImagesDir;

			for (int i = 0; i < imageFilePaths.size(); i++) {

				try {

					currentFile = new File(imageFilePaths.get(i));
					// The moved file keeps its name inside the destination folder.
					File destFile = new File(destDirPath, currentFile.getName());
					fileMover.moveFile(currentFile.getAbsolutePath(),
							destFile.getAbsolutePath());

					// insert into database
					ContentValues values = new ContentValues();
					// fileid is the current time in milliseconds, so files moved within the same
					// millisecond get equal values.
					values.put("fileid",
							System.currentTimeMillis());
					// filepath stores only the folder name, thumbnailpath the file's full new
					// path, and TAG is 0 for moved files.
					values.put("filepath",
							DrawableTinter.oldImagesDir);
					values
							.put("filename", currentFile.getName());
					values.put("thumbnailpath",
							destFile.getAbsolutePath());
					values.put("type",
							"image");
					values.put("TAG", 0);

					// The row is written only after moveFile returns, so a file whose move throws
					// gets no record.
					lockedFilesDb.insertRecord(values,
							"lockedfiles");

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		// Same steps as for images, with type "video" and the Videos folder.
		if (videoFilePaths.size() > 0) {

			File oldFilesDir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ "."
					+ "GalleryLocker"
					+ File.separator
					+ "Videos/"
					+ "/" + DrawableTinter.oldVideoDir);

			if (!oldFilesDir.exists()) {
				oldFilesDir.mkdirs();
			}

			destDirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "."
					+ "GalleryLocker"
					+ "/"
					+ "Videos/"
					+ File.separator + DrawableTinter.oldVideoDir;

			for (int i = 0; i < videoFilePaths.size(); i++) {

				try {

					currentFile = new File(videoFilePaths.get(i));
					videoDestFile = new File(destDirPath, currentFile.getName());
					fileMover.moveFile(currentFile.getAbsolutePath(),
							videoDestFile.getAbsolutePath());

					// insert into database
					contentValues = new ContentValues();
					contentValues.put("fileid",
							System.currentTimeMillis());
					contentValues.put("filepath",
							DrawableTinter.oldVideoDir);
					contentValues
							.put("filename", currentFile.getName());
					contentValues.put("thumbnailpath",
							videoDestFile.getAbsolutePath());
					contentValues.put("type",
							"video");
					contentValues.put("TAG", 0);

					lockedFilesDb.insertRecord(contentValues,
							"lockedfiles");

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * With inJustDecodeBounds only the header is read and no pixels are allocated. outMimeType
	 * stays null when the data is not a decodable image or the stream cannot be opened, and
	 * collectLooseFiles relies on that null.
	 */
	public static String getImageMimeType(Context context, Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			InputStream inputStream = context.getContentResolver()
					.openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return options.outMimeType;
	}

	/**
	 * Static; finishStartup sets it to the videos title string.
	 */
	static String currentTabTitle;

	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private Toolbar toolbar;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	private FloatingActionButton addFolderButton;
	private TabPageIndicator tabIndicator;
	private CustomViewPager viewPager;
	private GalleryPagerAdapter pagerAdapter;

	private int drawerHomeId = R.id.drawer_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order below matters. Views are bound before setupTabsAndDrawer uses them.
		// initData creates prefs, lockedFilesDb and fileMover before moveLegacyFiles and
		// finishStartup need them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_custom_actionbar);
		adHelper = new AppLoader();
		bindViews();

		// mkdirs also creates the .GalleryLocker parent, so the root that moveLegacyFiles scans
		// exists by then.
		noMediaDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "."
				+ "GalleryLocker"
				+ File.separator + ".nomedia");
		if (!noMediaDir.exists()) {

			noMediaDir.mkdirs();

		}
		// onNetworkChanged goes through adHelper, so adHelper must be created first.
		onNetworkChanged();
		// for checking password type
		loadPasswordType();

		initData();
		setupTabsAndDrawer();
		moveLegacyFiles();
		finishStartup();
		reopenPendingScreen();

	}

	private AppLoader adHelper;
	/**
	 * A new receiver is built on each onResume and handed this activity.
	 */
	private NetworkChangeReceiver networkReceiver;

	@Override
	public void onResume() {
		super.onResume();
		// Each registration here is paired with the unregister in onPause; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		networkReceiver = new NetworkChangeReceiver(this);
		this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(networkReceiver);
	}

	/**
	 * Same flow as showNewImageFolderDialog, for video folders under .GalleryLocker/Videos; opened
	 * while tab 1 is shown.
	 */
	public void showNewVideoFolderDialog() {
		com.rey.material.app.Dialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(
				R.style.SimpleDialogLight) {

			private File folderDir;

			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
				// The text of this field becomes the new folder's name.
				final EditText passwordEdit = (EditText) dialog.getDialog().findViewById(
						R.id.custom_et_password);

				// A blank or whitespace-only name shows a toast, and super is not called, so the
				// dialog stays open for another try.
				if (passwordEdit.getText().toString().trim().length() <= 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.enter_folder_name),
							Toast.LENGTH_SHORT).show();
				} else {
					// Always true here, because the trimmed text was already found non-empty.
					if (!TextUtils.isEmpty(passwordEdit.getText())) {

						// Exact, case-sensitive match on the trimmed name, so "Trip" and "trip"
						// count as different folders.
						if (VideoFolderFragment.folderNames.contains(passwordEdit.getText()
								.toString().trim())) {

							Toast.makeText(
									MainActivity.this,
									getString(R.string.folder_already_exists),
									Toast.LENGTH_SHORT).show();

						} else {

							// prepareVideoAdProgress must come first, because showVideoAd shows
							// videoAdProgress.
							prepareVideoAdProgress();
							showVideoAd();
							// Replaces the listener that showVideoAd installed, so the folder is
							// created when the ad ends.
							videoAdLoader.setAdListener(new InterstitialAdListener() {
								
								@Override
								public void onError(Ad ad, AdError adError) {
									videoAdProgress.dismiss();
									// A failed ad still creates the folder, through the same path
									// as a closed ad.
									onInterstitialDismissed(ad);
								}
								
								@Override
								public void onAdLoaded(Ad ad) {

									videoAdProgress.dismiss();

									if (videoAdLoader != null && videoAdLoader.isAdLoaded()) {
										videoAdLoader.show();
									}

								}

								@Override
								public void onAdClicked(Ad ad) {
								}

								@Override
								public void onLoggingImpression(Ad ad) {
								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {
								}

								@Override
								public void onInterstitialDismissed(Ad ad) {
									videoAdProgress.dismiss();

									// Empty filename and thumbnailpath mark this row as a folder
									// entry rather than a file; TAG records the password type in
									// effect.
									ContentValues contentValues = new ContentValues();
									contentValues.put(
											"fileid",
											System.currentTimeMillis());
									contentValues
											.put("filepath",
													passwordEdit.getText()
															.toString().trim());
									contentValues.put("filename",
											"");
									contentValues.put(
											"thumbnailpath", "");
									contentValues.put("type",
											"video");
									contentValues.put("TAG",
											passwordType);
									lockedFilesDb.insertRecord(
											contentValues,
											"lockedfiles");
									folderDialogOpen = false;
									loginChecked = false;
									Intent intent = new Intent(
											MainActivity.this,
											VideoChildListHiddenActivity.class);
									intent.putExtra("foldername", passwordEdit
											.getText().toString().trim());
									intent.putStringArrayListExtra(
											"allfolders",
											VideoFolderFragment.folderNames);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// Request code 0 is ignored by onActivityResult, which acts
									// only on 1010.
									startActivityForResult(intent, 0);
									// The directory Videos/<name> is created after the folder
									// screen is launched; mkdirs is skipped when it already
									// exists.
									folderDir = new File(
											Environment
													.getExternalStorageDirectory()
													.getAbsolutePath()
													+ File.separator
													+ "."
													+ "GalleryLocker"
													+ File.separator
													+ "Videos"
													+ File.separator
													+ passwordEdit.getText()
															.toString().trim());

									if (!folderDir.exists()) {
										folderDir.mkdirs();
									}

								}
							});

						}
					}

					// A duplicate name also reaches here, so the dialog closes after its toast as
					// well as after a new name.
					folderDialogOpen = true;
					super.onPositiveActionClicked(dialog);

				}
			}

			@Override
			public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
				super.onNegativeActionClicked(dialog);
			}

		};
		builder
				.title(getResources().getString(R.string.create_new_folder))
				.positiveAction(getResources().getString(R.string.create))
				.negativeAction(getResources().getString(R.string.cancel))
				.contentView(R.layout.layout_dialog_custom);
		// The dialog fragment is shown under the tag "aa"; the image dialog uses the same tag.
		com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), "aa");
	}

	/**
	 * Image twin of showNewVideoFolderDialog: it checks HiddenImageListFragment.folderNames,
	 * writes type "image" and opens ImageChildListHiddenActivity.
	 */
	public void showNewImageFolderDialog() {
		com.rey.material.app.Dialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(
				R.style.SimpleDialogLight) {

			private File folderDir;

			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			@Override
			public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
				final EditText passwordEdit = (EditText) dialog.getDialog().findViewById(
						R.id.custom_et_password);
				// Blank input keeps the dialog open, because super is not called on this branch.
				if (passwordEdit.getText().toString().trim().length() <= 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.enter_folder_name),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(passwordEdit.getText())) {

						// Names are compared trimmed and case-sensitively against the image
						// fragment's static list.
						if (HiddenImageListFragment.folderNames
								.contains(passwordEdit.getText().toString()
										.trim())) {

							Toast.makeText(
									MainActivity.this,
									getString(R.string.folder_already_exists),
									Toast.LENGTH_SHORT).show();

						} else {

							// Order matters: showImageAd shows imageAdProgress and creates
							// imageAdLoader, which the next call then uses.
							prepareImageAdProgress();
							showImageAd();
							// The work happens only in onInterstitialDismissed of this listener. The other
							// callbacks only dismiss the progress dialog; onError, a failed ad, then calls it too.
							imageAdLoader.setAdListener(new InterstitialAdListener() {
								
								@Override
								public void onError(Ad ad, AdError adError) {
									imageAdProgress.dismiss();
									onInterstitialDismissed(ad);
								}
								
								@Override
								public void onAdLoaded(Ad ad) {

									imageAdProgress.dismiss();

									if (imageAdLoader != null && imageAdLoader.isAdLoaded()) {
										imageAdLoader.show();
									}

								}

								@Override
								public void onAdClicked(Ad ad) {
								}

								@Override
								public void onLoggingImpression(Ad ad) {
								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {
								}

								@Override
								public void onInterstitialDismissed(Ad ad) {
									imageAdProgress.dismiss();

									ContentValues contentValues = new ContentValues();
									contentValues.put(
											"fileid",
											System.currentTimeMillis());
									contentValues
											.put("filepath",
													passwordEdit.getText()
															.toString().trim());
									contentValues.put("filename",
											"");
									contentValues.put(
											"thumbnailpath", "");
									contentValues.put("type",
											"image");
									// Each new folder is tagged with the password type read at
									// startup.
									contentValues.put("TAG",
											passwordType);
									lockedFilesDb.insertRecord(
											contentValues,
											"lockedfiles");
									folderDialogOpen = false;
									loginChecked = false;
									Intent intent = new Intent(
											MainActivity.this,
											ImageChildListHiddenActivity.class);
									intent.putExtra("foldername", passwordEdit
											.getText().toString().trim());
									intent.putStringArrayListExtra(
											"allfolders",
											HiddenImageListFragment.folderNames);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent, 0);
									// "Images/" plus File.separator gives a doubled slash, which
									// File collapses, so the folder is
									// .GalleryLocker/Images/<name>.
									folderDir = new File(
											Environment
													.getExternalStorageDirectory()
													.getAbsolutePath()
													+ File.separator
													+ "."
													+ "GalleryLocker"
													+ File.separator
													+ "Images/"
													+ File.separator
													+ passwordEdit.getText()
															.toString().trim());

									if (!folderDir.exists()) {
										folderDir.mkdirs();
									}

								}
							});

						}
					}

					// Set on both the duplicate and the new-name branches; the duplicate toast
					// then closes with the dialog.
					folderDialogOpen = true;
					super.onPositiveActionClicked(dialog);

				}
			}

			@Override
			public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {
				super.onNegativeActionClicked(dialog);
			}

		};
		builder
				.title(getResources().getString(R.string.create_new_folder))
				.positiveAction(getResources().getString(R.string.create))
				.negativeAction(getResources().getString(R.string.cancel))
				.contentView(R.layout.layout_dialog_custom);
		com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), "aa");
	}

	/**
	 * Reopens help or settings when pendingMenuId names one of them; any other id does nothing.
	 */
	private void reopenPendingScreen() {

		switch (pendingMenuId) {
		case R.id.drawer_help:
			openHelp();
			break;
		case R.id.drawer_setting:
			openSettings();
			break;

		default:
			break;
		}
	}

	/**
	 * Drawer item 2 is hidden when the password type is 1. The first-time flag is cleared, and the
	 * recovery screen starts on top when no "recovery_mail" pref exists. Reflection sets
	 * ViewConfiguration's sHasPermanentMenuKey to false, so the action bar shows its overflow
	 * button even on devices with a menu key; any failure there is ignored.
	 */
	private void finishStartup() {
		if (passwordType == 1) {
			navigationView.getMenu().getItem(2).setVisible(false);
		}
		currentTabTitle = getResources().getString(R.string.videos);

		if (prefs.getBoolean(PrefsStore.keyIsFirstTime, true)) {
			prefs.putBoolean(PrefsStore.keyIsFirstTime, false);
		}

		if (!prefs.contains("recovery_mail")) {
			Intent i = new Intent(this, PasswordRecoveryActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			java.lang.reflect.Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The navigation icon opens the drawer from the start edge; Gravity.START needs API 14, so
	 * older devices use LEFT.
	 */
	private void setupToolbar() {

		toolbar.setNavigationIcon(R.drawable.ic_menu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					drawerLayout.openDrawer(Gravity.START);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}

			}
		});

		toolbar.setTitle(getResources().getString(R.string.app_name));

	}

	/**
	 * Besides setting up prefs, lockedFilesDb, fileMover and folderNames, this applies the saved
	 * language to the default locale and the app resources. Strings read after this call follow
	 * that language.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData() {

		lockedFilesDb = new LockedFilesDb(this);
		prefs = PrefsStore.getInstance(this);
		fileMover = new FileUtils();
		folderNames = new ArrayList<String>();
		Locale locale = null;

		locale = new Locale(prefs.getString(PrefsStore.keyLanguage, ""));

		Locale.setDefault(locale);
		// A fresh Configuration with only the locale set is applied to the application's
		// resources, using the base context's display metrics.
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext()
				.getResources()
				.updateConfiguration(
						config,
						getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Needs bindViews to have run, because it uses the toolbar, button, pager, indicator and
	 * header views without null checks except for videoIcon and navigationView.
	 */
	private void setupTabsAndDrawer() {

		setupToolbar();
		addFolderButton.setOnClickListener(this);
		// The video header starts in the inactive color, because tab 0, images, is shown first.
		if (videoIcon != null) {
			videoIcon.setBackgroundDrawable(DrawableTinter
							.getTintedDrawable(this,
									R.drawable.ic_main_video, getResources()
											.getColor(R.color.white_text)));
		}

		// The adapter is given the activity's fragment manager so it can pick up fragments already
		// held there.
		pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), tabTypes);
		viewPager.setAdapter(pagerAdapter);

		tabIndicator.setViewPager(viewPager);
		// The selected tab's header text, count and icon turn white, and the other tab's turn
		// R.color.white_text; drawer item 0 or 1 is checked to match the tab index.
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				if (currentPage == 0) {
					navigationView.getMenu().getItem(0).setChecked(true);
					imageTabActive = true;
					videoTabActive = false;
					hiddenImageMsg.setTextColor(Color.WHITE);

					imageCountView.setTextColor(Color.WHITE);
					imageIcon.setBackgroundDrawable(DrawableTinter
							.getTintedDrawable(MainActivity.this,
									R.drawable.gallery_main, Color.WHITE));
					hiddenVideoMsg
							.setTextColor(getResources()
									.getColor(R.color.white_text));
					videoCountView
							.setTextColor(getResources().getColor(
									R.color.white_text));
					videoIcon
					.setBackgroundDrawable(DrawableTinter
							.getTintedDrawable(MainActivity.this,
									R.drawable.ic_main_video, getResources()
											.getColor(R.color.white_text)));
				} else if (currentPage == 1) {
					navigationView.getMenu().getItem(1).setChecked(true);
					videoTabActive = true;
					imageTabActive = false;
					hiddenVideoMsg.setTextColor(Color.WHITE);

					videoCountView.setTextColor(Color.WHITE);
					videoIcon.setBackgroundDrawable(DrawableTinter
							.getTintedDrawable(MainActivity.this,
									R.drawable.ic_main_video,
									Color.WHITE));
					hiddenImageMsg
							.setTextColor(getResources().getColor(
									R.color.white_text));
					imageCountView
							.setTextColor(getResources().getColor(
									R.color.white_text));
					imageIcon.setBackgroundDrawable(DrawableTinter
							.getTintedDrawable(MainActivity.this,
									R.drawable.gallery_main, getResources()
											.getColor(R.color.white_text)));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		viewPager.setCurrentItem(0);

		// Runs with the view found in bindViews; the same call after the lookup below installs an
		// identical listener again, replacing this one.
		if (navigationView != null) {
			setupNavigationListener();
		}
		// Opening or closing the drawer rebuilds the options menu, through the framework call from
		// API 11 and the support call below it.
		drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close) {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
				else
					supportInvalidateOptionsMenu();
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					invalidateOptionsMenu();
				else
					supportInvalidateOptionsMenu();
			}
		};

		// syncState aligns the toggle's indicator with the drawer's current open or closed state.
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.navigationView);

		if (navigationView != null) {
			setupNavigationListener();
		}
	}

	/**
	 * Checks the tapped item and closes the drawer. The action then runs 100 ms later on the main
	 * thread, so the drawer can start closing before any new screen opens.
	 */
	private void setupNavigationListener() {
		navigationView
				.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						menuItem.setChecked(true);
						drawerLayout.closeDrawers();
						// The runnable reaches onDrawerItemSelected with the item id after 100 ms.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								onDrawerItemSelected(menuItem.getItemId());
							}
						}, 100);
						return true;
					}
				});

	}

	/**
	 * Created on the thread that builds the activity, so posted runnables run on the main looper;
	 * a sent Message with what set to a menu id goes to the same dispatcher.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			onDrawerItemSelected(msg.what);
		}
	};

	/**
	 * One branch per drawer id: store page, share, privacy page, settings, an AppConfig link, and
	 * help. Unknown ids do nothing.
	 */
	private void onDrawerItemSelected(int itemId) {
		switch (itemId) {
		case R.id.drawer_rate:
			// A market: URI needs a store app; without one startActivity throws
			// ActivityNotFoundException and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this,
						"You don't have Google Play installed", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.drawer_share:
			shareApp();
			break;
		case R.id.drawer_privacy:// PRIVACY POLICY
			startActivity(new Intent(this, WebActivityp.class));
			break;
		case R.id.drawer_setting:
			// Remembered so reopenPendingScreen can reopen the same screen.
			pendingMenuId = R.id.drawer_setting;
			openSettings();
			break;
		case R.id.drawer_like:
			
			// Opens AppConfig.acLink in any app that handles ACTION_VIEW for it, with the same
			// toast if none does.
			Uri ac = Uri.parse(AppConfig.acLink);
			Intent like = new Intent(Intent.ACTION_VIEW, ac);
			try {
				startActivity(like);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this,
						"You don't have Google Play installed", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.drawer_help:
			// Remembered for reopenPendingScreen, as the settings branch does.
			pendingMenuId = R.id.drawer_help;
			openHelp();
			break;
		default:
			break;
		}
	}

	/**
	 * The path string picks the list to load; the result comes back through onAppsLoaded with the
	 * same isExit flag.
	 */
	private void fetchAppList(boolean isExit) {
		/*
		 * true loads the exit app list, false the splash app list
		 */
		if (isExit) {
			adHelper.fetchApps(this, "app_link/tools_exit/", isExit);
		} else {
			adHelper.fetchApps(this, "app_link/tools_splash/", isExit);
		}

	}

	/**
	 * Writes the banner image as PNG to image.png in the external cache, replacing any earlier
	 * copy. It then offers it through a chooser with a store link as text. A failed write is
	 * rethrown as a RuntimeException, so nothing is shared.
	 */
	private void shareApp() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.mipmap.banner);

		File f = new File(getExternalCacheDir() + "/" + "image.png");
		try {
			FileOutputStream fos = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
			fos.flush();
			fos.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id="
						+ getPackageName());
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		startActivity(Intent.createChooser(share, "Share Image using"));
	}

	private void openHelp() {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openSettings() {
		// Cleared before leaving, as the folder dialogs also do before opening a folder screen.
		loginChecked = false;
		Intent intent = new Intent(this, SettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Must follow setContentView, because each lookup searches the inflated layout. Any id missing
	 * from it leaves its field null.
	 */
	private void bindViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_dl);
		toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		tabIndicator = (TabPageIndicator) findViewById(R.id.main_tpi);
		viewPager = (CustomViewPager) findViewById(R.id.main_vp);
		imageCountView = (TextView) findViewById(R.id.tvImageCount);
		videoCountView = (TextView) findViewById(R.id.tvVideoCount);
		hiddenImageMsg = (TextView) findViewById(R.id.tvHiddenImageMsg);
		hiddenVideoMsg = (TextView) findViewById(R.id.tvHiddenVideoMsg);
		videoIcon = (ImageView) findViewById(R.id.ivVideo);
		imageIcon = (ImageView) findViewById(R.id.ivImg);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		addFolderButton = (FloatingActionButton) findViewById(R.id.btnAddFolder);
	}

	/**
	 * Lists only the direct children of hiddenRootPath and skips subfolders. Each file's header is
	 * decoded to sort it. For a root holding a.jpg, b.mp4 and an Images folder, a.jpg goes to the
	 * image list, b.mp4 to the video list, and Images is skipped. Files in neither format also
	 * land in the video list. A missing root adds nothing.
	 */
	public void collectLooseFiles() {
		File folder = new File(this.hiddenRootPath);
		if (folder.isDirectory()) {
			mediaFiles = folder.listFiles();
			for (int i = 0; i < mediaFiles.length; i++) {

				// Subfolders such as Images, Videos and .nomedia fail this test and stay where
				// they are.
				if (mediaFiles[i].isFile()) {
					// files that decode as images go to the image list, the rest to videos
					if (getImageMimeType(MainActivity.this,
							Uri.fromFile(mediaFiles[i])) != null) {
						imageFilePaths.add(mediaFiles[i].getAbsolutePath());
					} else {
						videoFilePaths.add(mediaFiles[i].getAbsolutePath());
					}
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the exit screen, started with 1010 from onBackPressed, can close this activity, and
		// only when it returns RESULT_OK.
		if (resultCode == Activity.RESULT_OK && requestCode == 1010) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the activity directly; the exit screen decides
		// through its result.
		startActivityForResult(new Intent(this, ExitActivity.class), 1010);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnAddFolder:

			// Page 0 opens the image dialog and page 1 the video dialog, in the order of tabTypes.
			if (currentPage == 0) {
				showNewImageFolderDialog();
			} else if (currentPage == 1) {
				showNewVideoFolderDialog();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		imageAdDialog.dismiss();
		if (imageAdInterstitial != null && imageAdInterstitial.isAdLoaded()) {
			imageAdInterstitial.show();
		}
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		imageAdDialog.dismiss();
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {

	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		imageAdDialog.dismiss();
	}

	@Override
	public void onAppsLoaded(ArrayList<AppInfo> appItems, boolean isExit) {

		// Only the exit list (isExit true) is stored. A null result becomes an empty list so later
		// size() checks do not fail.
		if (isExit) {
			if (appItems != null) {
				AppConfig.exitItems = appItems;
			} else {
				AppConfig.exitItems = new ArrayList<AppInfo>();
			}

		}
	}
	/**
	 * Runs from onCreate; the network receiver is also given this activity. It fetches the exit
	 * list only while the network is up and AppConfig.exitItems is empty, so a list already loaded
	 * is not fetched again. exitItems must be non-null when this runs.
	 */
	public void onNetworkChanged() {
		
		if (AppConfig.isNetworkAvailable(this)) {

			if (AppConfig.exitItems.size() <= 0 ) {
				fetchAppList(true);
			}

		}

	}
}
