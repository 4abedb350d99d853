/*
 * Shows the locked videos of one folder in a grid and lets the user open, select, unlock, move or
 * delete them. onCreate looks up the views, starts loading an AdMob interstitial, reads the folder
 * name and the other folder names from the intent, and reads the password type. onStart then
 * queries the lockedfiles table for that folder and type and binds the rows through
 * VideoGridAdapter. Edit mode turns grid taps into changes to selectedVideos, and the unlock task,
 * the delete task and the move thread all work from that list. The finishOnPause flag closes the
 * screen with result 1234 on a pause that was not preceded by one of the screen's own actions.
 */
package tools.soft.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.view.CheckableRelativeLayout;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.util.DrawableTinter;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;
import tools.soft.safegallerylock.gallery.video.model.VideoItem;
import tools.soft.safegallerylock.gallery.video.utils.ThumbnailLoader;
import tools.soft.safegallerylock.gallery.video.utils.VideoHelper;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;

/**
 * Extends PasswordLockActivity and sets that class's ignorePauseLock, loginChecked and
 * lockRequired fields around its own navigation. It also receives clicks, Facebook interstitial
 * events and ripple-completion events.
 */
public class VideoChildListHiddenActivity extends PasswordLockActivity
		implements View.OnClickListener, InterstitialAdListener, com.rey.material.demo.RippleView.OnRippleCompleteListener {
	private Dialog moveDialog;
	private ProgressDialog adProgressDialog;

	/**
	 * Holds the same VideoItem objects as videoList, so a selection flag set on an item shows in
	 * the grid. The move thread empties it when it finishes, and leaving edit mode removes every
	 * listed item from it.
	 */
	ArrayList<VideoItem> selectedVideos = new ArrayList<VideoItem>();
	public boolean itemClicked = false;

	private ProgressDialog progressDialog;
	private com.facebook.ads.InterstitialAd facebookAd;
	final String logTag3 = "ImageChildListHiddenActivity";
	GridView videoGrid;
	ImageButton unlockButton, deleteButton, moveButton, selectAllButton, addFromCameraButton, addFromPhoneButton;

	String folderName;
	VideoHelper videoHelper;
	/**
	 * Filled from the "allfolders" extra, with the current folder removed in initData. What
	 * remains are the targets offered in the move dialog.
	 */
	ArrayList<String> folderList = new ArrayList<String>();
	ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
	ThumbnailLoader thumbnailLoader;
	private LockedFilesDb lockDatabase;
	VideoGridAdapter videoAdapter;
	FileUtils fileOps;
	/**
	 * An array copy of folderList made in moveButtonClick. FolderListAdapter takes each row's
	 * label from here by position but takes the move target from folderList, so both must keep the
	 * same order.
	 */
	private CharSequence[] folderNames;
	ProgressView progressWheel;
	/**
	 * While true, the next onPause sets result 1234 and finishes. onStart and onPause set it back
	 * to true, and each action that leaves for another screen clears it first.
	 */
	boolean finishOnPause;
	/**
	 * Holds the check_password_type preference, default 0. It is matched against the TAG column,
	 * so only rows stored under the current password type are listed.
	 */
	private int passwordType;
	/**
	 * Always the opposite of editMode; onClick flips both together.
	 */
	private boolean normalMode = true;
	/**
	 * Set by every grid tap. onResume consumes it to clear lockRequired before the base class
	 * resumes.
	 */
	private boolean pendingReload = false;
	boolean editMode;
	private LinearLayout addVideoLayout, editVideoLockLayout;

	private InterstitialAd interstitialAd;
	private ImageButton editButton;
	private TextView titleView;
	private ImageButton addVideoSymbolButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_hidden_activity);
		// The view lookups must come first, because initData writes to titleView and
		// addVideoSymbolButton and setListeners attaches listeners to the views.
		findViews();
		// The ad object must exist before requestInterstitialAd runs, because that method skips
		// the load while interstitialAd is null.
		initInterstitialAd(this);
		requestInterstitialAd();
		initData();
		setListeners();
		// Runs inside onCreate, so passwordType is already set when onStart runs the first query
		// in loadVideos.
		loadPasswordType();

	}

	/**
	 * The listener's only real work is in onAdClosed, which asks for another ad so a fresh one is
	 * loading after each one closes.
	 */
	private void initInterstitialAd(Context context) {
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context.getResources().getString(
				R.string.Admob_Interestrial));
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
				super.onAdClosed();
				// Request the next interstitial
				requestInterstitialAd();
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
	 * Runs from onCreate and again from the listener's onAdClosed() callback. It does nothing until
	 * interstitialAd exists.
	 */
	private void requestInterstitialAd() {

		if (interstitialAd != null) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	private void findViews() {
		videoGrid = (GridView) findViewById(R.id.imageList);
		unlockButton = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteButton = (ImageButton) findViewById(R.id.delete_but);
		moveButton = (ImageButton) findViewById(R.id.move_images_but);
		selectAllButton = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneButton = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraButton = (ImageButton) findViewById(R.id.add_from_camera_but);
		addVideoLayout = (LinearLayout) findViewById(R.id.llAddVideo);
		editVideoLockLayout = (LinearLayout) findViewById(R.id.llEditVideoLock);
		editButton = (ImageButton) findViewById(R.id.ibtnEdit);
		titleView = (TextView) findViewById(R.id.tvTitle);
		addVideoSymbolButton = (ImageButton) findViewById(R.id.btnAddVideoSymbol);
		// addImgLayout is declared near the end of the class but assigned here, before
		// setListeners attaches the ripple listener to it.
		addImgLayout = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}

	private void initData() {
		thumbnailLoader = new ThumbnailLoader(this);
		videoHelper = new VideoHelper();
		lockDatabase = new LockedFilesDb(this);
		fileOps = new FileUtils();
		folderList = getIntent().getStringArrayListExtra("allfolders");
		String folderExtra = getIntent().getStringExtra("foldername");
		// Concatenating with "" turns a missing "foldername" extra into the text "null". That text
		// is then used in the title, the query and every locker path.
		folderName = "" + folderExtra;
		setTitle(folderExtra);
		titleView.setText(folderName);
		// Keeps the current folder from appearing as a move target. remove drops only the first
		// entry equal to the name.
		folderList.remove(folderName);
		// Tints the from_phone_video drawable with the theme's accent color.
		addVideoSymbolButton.setBackgroundDrawable(DrawableTinter
				.getTintedDrawable(this, R.drawable.from_phone_video,
						ThemeColors.getAccentColor(this)));
	}

	private void setListeners() {
		videoGrid.setOnItemClickListener(new VideoItemClickListener());
		editButton.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		addImgLayout.setOnRippleCompleteListener(this);
	}

	/**
	 * Reads the activity's videoList directly, so after notifyDataSetChanged the grid shows
	 * whatever loadVideos last stored there.
	 */
	public class VideoGridAdapter extends BaseAdapter {
		public Activity activity;
		public LayoutInflater inflater;

		public VideoGridAdapter(Activity a) {
			this.activity = a;
			this.inflater = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		public int getCount() {
			return VideoChildListHiddenActivity.this.videoList.size();
		}

		public Object getItem(int position) {
			return videoList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0. The click listener works by position, not by id.
			return 0L;
		}

		@SuppressLint("DefaultLocale")
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle. A recycled row reuses
			// the ViewHolder kept in its tag, which saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = this.inflater.inflate(R.layout.videochildlist_items, null);
				holder.thumbImage = ((ImageView) vi
						.findViewById(R.id.imageview1));
				holder.indicatorImage = ((ImageView) vi
						.findViewById(R.id.indicatorImg));
				holder.titleText = ((TextView) vi.findViewById(R.id.titleTxt));
				holder.timeText = ((TextView) vi.findViewById(R.id.timeTxt));
				holder.sizeText = ((TextView) vi
						.findViewById(R.id.filesizeTxt));
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final VideoItem video = videoList.get(position);
			// Row texts come from the cursor columns set in loadVideos: the title from
			// column 2, the time from column 4 and the size from column 5.
			holder.titleText.setText(video.getFolder());
			holder.titleText.setSelected(true);
			holder.timeText.setText(video.getThumbnail());
			holder.sizeText.setText(video.getFolderName());
			// Built from the locker root of the row's id, the fixed /.GalleryLocker/Videos/
			// segment, this folder's name and the display name (column 2).
			String finalPath = VideoScanner.findLockerRoot(video.getPath())
					+ "/.GalleryLocker/Videos/" + folderName + "/"
					+ video.getFolder();
			// Same base path, but ending in the column 3 value. For example, root /storage/x,
			// folder Trip and column 3 value abc give /storage/x/.GalleryLocker/Videos/Trip/abc.
			File thumbFile = new File(VideoScanner.findLockerRoot(video
					.getPath())
					+ "/.GalleryLocker/Videos/"
					+ folderName
					+ "/"
					+ video.getDuration());
			// When that file exists it is decoded right here on the UI thread and shown. Otherwise
			// ThumbnailLoader gets a path to work from.
			if (thumbFile.exists()) {

				Bitmap thumbBitmap = BitmapFactory.decodeFile(VideoScanner
						.findLockerRoot(video.getPath())
						+ "/.GalleryLocker/Videos/"
						+ folderName
						+ "/"
						+ video.getDuration());
				holder.thumbImage.setImageBitmap(thumbBitmap);

			} else {
				// A case-sensitive substring test on the whole path. "clip.MP4" does not match and
				// takes the else branch, while ".mp4" anywhere in the path matches. A match sends
				// the loader a path ending in the column 0 value instead of finalPath.
				if (finalPath.contains(".mp4") || finalPath.contains(".3gp")
						|| finalPath.contains(".m4v")
						|| finalPath.contains(".flv")
						|| finalPath.contains(".avi")
						|| finalPath.contains(".wmv")
						|| finalPath.contains(".mkv")
						|| finalPath.contains(".mpeg")
						|| finalPath.contains(".VOB")
						|| finalPath.contains(".MOV")
						|| finalPath.contains(".MPEG4")
						|| finalPath.contains(".DivX")) {
					thumbnailLoader.loadThumbnail(VideoChildListHiddenActivity.this,
							VideoScanner.findLockerRoot(video.getPath())
									+ "/.GalleryLocker/Videos/" + folderName
									+ "/" + video.getPath(), holder.thumbImage);
				} else {
					thumbnailLoader.loadThumbnail(VideoChildListHiddenActivity.this,
							finalPath, holder.thumbImage);
				}
			}
			// Both branches set the visibility explicitly because rows are recycled. Otherwise a
			// reused row would keep the indicator state of the item it showed before.
			if (!editMode) {
				holder.indicatorImage.setVisibility(View.GONE);
			} else {
				if (video.isSelected()) {
					holder.indicatorImage.setVisibility(View.VISIBLE);
				} else {
					holder.indicatorImage.setVisibility(View.GONE);
				}
			}
			return vi;
		}

		private class ViewHolder {
			TextView timeText, sizeText, titleText;
			ImageView thumbImage, indicatorImage;

			private ViewHolder() {
			}
		}
	}

	/**
	 * Walks selectedVideos on a background thread. counter numbers each progress message, and the
	 * result-and-finish step runs on the UI thread when the loop ends.
	 */
	private class UnlockVideosTask extends AsyncTask<Void, String, Void> {
		File scanFile;
		int counter = 1;

		protected Void unlockVideos(Void... params) {
			for (VideoItem video : selectedVideos) {
				// Because counter is post-incremented, the first message reports item 1 of
				// selectedVideos.size().
				publishProgress(new String[] { String.format(
						getString(R.string.unlocking_items), counter++,
						selectedVideos.size()) });
				// The row is removed after the copy. If the copy throws IOException, the row stays
				// and the error is only printed.
				// This directory is created under the video's storage root, but the copy below
				// writes under the primary external storage directory. They are the same place
				// only when findStorageRoot returns that directory.
				new File(
						VideoScanner.findStorageRoot(video.getPath())
								+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
								+ video.getTitle()).mkdirs();
				scanFile = new File(
						VideoScanner.findStorageRoot(video.getPath())
								+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
								+ video.getTitle());
				File lockedFile;
				try {
					lockedFile = new File(video.getDuration());
					// The destination resolves to <external
					// storage>/GalleryLocker_UnLocked_Pic/Videos/<title>/<column 2>.mp4, because
					// the "/." segment and the doubled separators still name the same directory.
					// For example, title Trip and column 2 clip give .../Videos/Trip/clip.mp4.
					fileOps.copyFile(
							lockedFile.getAbsolutePath(),
							new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/."
									+ "/GalleryLocker_UnLocked_Pic/"
									+ "/"
									+ "Videos/" + File.separator
									+ video.getTitle() + File.separator
									+ video.getFolder() + ".mp4")
									.getAbsolutePath());
					lockDatabase.deleteById("lockedfiles", video.getPath());

				} catch (IOException e) {
					e.printStackTrace();
				}
				// Asks the media scanner to scan the scanFile directory path and ignores the
				// completion callback.
				MediaScannerConnection.scanFile(VideoChildListHiddenActivity.this,
						new String[] { scanFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {

							}
						});

			}
			return null;
		}

		/**
		 * Returns 1111 to the caller and closes the screen. ignorePauseLock is set after finish()
		 * but still before the resulting onPause, because that pause runs later on the same main
		 * thread.
		 */
		protected void onUnlockFinished(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_unlocked), Toast.LENGTH_SHORT)
					.show();

			setResult(1111, new Intent());
			finish();
			ignorePauseLock = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return unlockVideos(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onUnlockFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView progressMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			progressMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		protected void onUnlockProgress(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onUnlockProgress(values);
		}

	}

	private class VideoItemClickListener implements AdapterView.OnItemClickListener {
		private VideoItemClickListener() {
		}

		/**
		 * In normal mode a tap opens the stored file through a chooser. In edit mode it toggles
		 * selection and sets the tapped row's indicator directly, without refreshing the adapter.
		 */
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long id) {
			VideoItem videoItem = videoList.get(position);
			ImageView indicatorImage = (ImageView) view
					.findViewById(R.id.indicatorImg);
			// Lets onResume clear lockRequired when the user returns from the player.
			pendingReload = true;
			itemClicked = true;
			if (!editMode) {
				// Keeps the pause caused by opening the player from finishing this screen.
				finishOnPause = false;
				// The stored file location (column 3), as the unlock and the move read it.
				String videoFullPath = videoItem.getDuration();
				Intent videoIntent = new Intent();
				videoIntent.setAction(Intent.ACTION_VIEW);
				videoIntent.setDataAndType(
						Uri.fromFile(new File(videoFullPath)), "video/*");
				startActivity(Intent.createChooser(videoIntent,
						"Choose Options"));
			} else {
				if (videoItem.isSelected()) {
					videoItem.setSelected(false);
					indicatorImage.setVisibility(View.GONE);
					selectedVideos.remove(videoItem);
					updateTitle();
				} else {
					videoItem.setSelected(true);
					indicatorImage.setVisibility(View.VISIBLE);
					selectedVideos.add(videoItem);
					updateTitle();
				}
			}
		}
	}

	/**
	 * ignorePauseLock is set after finish(), which is still before the pause that finish() leads
	 * to.
	 */
	public void backButClick(View v) {
		VideoChildListHiddenActivity.this.finish();
		ignorePauseLock = true;
	}

	public void selectAllClicked(View v) {
		ImageButton selectAllButton = (ImageButton) v;
		// The button's tag holds the state: 1 means the next tap selects everything, 2 means it
		// clears everything. The tag's text must parse as an int. Starting from tag 1, the first
		// tap selects all and sets tag 2, and the second tap clears and sets tag 1.
		if (Integer.parseInt(selectAllButton.getTag().toString()) == 1) {
			// Clearing first keeps already-selected items from being added to the list a second
			// time.
			selectedVideos.clear();
			for (VideoItem video : videoList) {
				video.setSelected(true);
				selectedVideos.add(video);
			}
			selectAllButton.setTag(2);
			selectAllButton.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoItem video : videoList) {
				video.setSelected(false);
				selectedVideos.remove(video);
			}
			selectAllButton.setTag(1);
			selectAllButton.setImageResource(R.drawable.select_all);
		}
		showVideos();
		updateTitle();
	}

	/**
	 * Rebuilds videoList from rows whose filepath column equals this folder's name and whose TAG
	 * equals passwordType. Any exception is printed, and videoList keeps whatever rows were read
	 * before it.
	 */
	private void loadVideos() {
		videoList.clear();
		SQLiteDatabase lockDb = lockDatabase.helper.getReadableDatabase();
		try {
			Cursor lockCursor = lockDb
					.rawQuery(
							"select * from lockedfiles where type='video' and filepath=?"
									+ " AND  TAG = ?",
							new String[] { folderName, String.valueOf(passwordType) });
			// The do-while reads the current row before its first moveToNext, so an empty cursor
			// must be skipped or the first read would fail.
			if (lockCursor.getCount() > 0) {
				lockCursor.moveToFirst();
				do {
					VideoItem video = new VideoItem();
					video.setPath(lockCursor.getString(0));
					video.setTitle(lockCursor.getString(1));
					video.setFolder(lockCursor.getString(2));
					video.setDuration(lockCursor.getString(3));
					video.setThumbnail(lockCursor.getString(4));
					video.setFolderName(lockCursor.getString(5));
					// Rows with an empty display name (column 2) are read but left out of the
					// list.
					if (!TextUtils.isEmpty(lockCursor.getString(2))) {
						videoList.add(video);
					}
				} while (lockCursor.moveToNext());
			}
			lockCursor.close();
			lockDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires at least one selected video and at least one other folder. Only then does it show
	 * the folder list, and picking a row there starts the move.
	 */
	public void moveButtonClick(View v) {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_move),
					Toast.LENGTH_SHORT).show();
		} else {
			folderNames = folderList
					.toArray(new CharSequence[folderList.size()]);
			if (folderNames.length == 0) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.no_other_folder_to_move)
								+ " "
								+ getResources()
										.getString(R.string.videos),
						Toast.LENGTH_SHORT).show();
			} else {
				moveDialog = new Dialog(this, R.style.dialog);
				moveDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				moveDialog.setContentView(R.layout.move_folder_custom_dialog);
				ListView lvAddFolder = (ListView) moveDialog
						.findViewById(R.id.lvAddFolder);
				lvAddFolder.setAdapter(new FolderListAdapter(folderList));
				moveDialog.show();
			}
		}
	}

	class FolderListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> folderItems;

		public FolderListAdapter(ArrayList<String> l) {
			// The layout passed to super is never inflated for rows, because getView builds each
			// row from row_spn.
			super(VideoChildListHiddenActivity.this, R.layout.move_folder_custom_dialog, l);
			folderItems = l;
		}

		private View newRowView(ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.row_spn, parent, false);
			return rowView;
		}

		private void bindRow(final int position, View rowView) {
			com.rey.material.widget.TextView tv = (com.rey.material.widget.TextView) rowView
					.findViewById(R.id.row_spn_tv);
			// The label comes from folderNames and the target from folderItems, which is
			// folderList itself. The two agree because folderNames was copied from folderList just
			// before the dialog opened.
			tv.setText(folderNames[position]);
			tv.setTextColor(Color.BLACK);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moveDialog.dismiss();
					progressDialog = new ProgressDialog(
							VideoChildListHiddenActivity.this, R.style.dialog);
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.show();
					progressDialog.setContentView(R.layout.progress_dialog);
					TextView progressMessage = (TextView) progressDialog
							.findViewById(R.id.tvPdMessage);
					progressWheel = (ProgressView) progressDialog
							.findViewById(R.id.progress_wheel);
					progressWheel.start();
					progressMessage.setText("Move Video");
					progressDialog.setCancelable(false);
					progressDialog.setProgress(0);
					final int pos = position;
					// Copy the selected videos into the chosen folder off the UI thread
					new Thread(new Runnable() {
						VideoItem currentVideoItem;

						public void run() {
							// The inner loop walks the whole selection for every outer item. With
							// 3 selected videos that gives 9 copy calls, 3 per file. The database
							// paths of a video are updated only after its copy succeeds.
							for (VideoItem videoItem : selectedVideos) {
								currentVideoItem = videoItem;
								for (int i = 0; i < selectedVideos.size(); i++) {
									try {

										File dir = new File(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/."
														+ "GalleryLocker"
														+ File.separator
														+ "Videos/"
														+ File.separator
														+ currentVideoItem
																.getTitle()
														+ File.separator
														+ selectedVideos
																.get(i)
																.getPath());
										File dir1 = new File(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/."
														+ "GalleryLocker"
														+ File.separator
														+ "Videos/"
														+ File.separator
														+ folderItems.get(pos)
														+ File.separator
														+ selectedVideos
																.get(i)
																.getPath());
										// The source is the stored file location (column 3) of the
										// inner-loop item, not of currentVideoItem.
										File sourceVideo = new File(
												selectedVideos.get(i)
														.getDuration());
										// The copy lands in a sibling of the source's folder. A
										// source at <dir>/Trip/a.mp4 goes to <dir>/Family/a.mp4
										// when Family is chosen.
										fileOps.copyFile(
												sourceVideo.getAbsolutePath(),
												new File(sourceVideo
														.getParentFile()
														.getParentFile(),
														folderItems.get(pos)
																+ File.separator
																+ sourceVideo
																		.getName())
														.getAbsolutePath());
										// Both database calls run only if copyFile returned
										// without an IOException. They receive the new absolute
										// path, the old one, the chosen folder name and the row
										// id.
										lockDatabase
												.updateThumbnailPath(
														new File(
																sourceVideo
																		.getParentFile()
																		.getParentFile(),
																folderItems
																		.get(pos)
																		+ File.separator
																		+ sourceVideo
																				.getName())
																.getAbsolutePath(),
														sourceVideo
																.getAbsolutePath(),
														"lockedfiles");
										lockDatabase.updateFilePathById(
												folderItems.get(pos),
												selectedVideos.get(i).getPath(), "lockedfiles");
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

							}
							// The view work is posted to the UI thread. loadVideos then re-queries
							// by this folder's name, and showVideos and updateTitle reflect the
							// now-empty selection.
							runOnUiThread(new Runnable() {
								public void run() {
									selectedVideos.clear();
									loadVideos();
									showVideos();
									updateTitle();
									if (progressDialog != null)
										progressDialog.dismiss();
								}
							});
						}
					}).start();
				}
			});
		}

		/**
		 * Recycled rows get their text and click listener set again by bindRow, so each row always
		 * acts on its current position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = newRowView(parent);
			}
			bindRow(position, rowView);
			return rowView;
		}
	}

	public void deleteClick(View v) {
		confirmDelete();
	}

	private void confirmDelete() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {
			com.rey.material.app.SimpleDialog.Builder deleteDialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment arg0) {
					// Cleared so a pause while the confirmation closes or the task runs does not
					// finish with 1234 before the task can return 1111.
					new DeleteVideosTask().execute(new Void[0]);
					finishOnPause = false;
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment arg0) {
					super.onNegativeActionClicked(arg0);
				}
			};
			deleteDialog
					.message(getResources()
							.getString(R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ selectedVideos.size()
							+ " "
							+ getResources().getString(R.string.videos)
							+ " ?")
					.positiveAction(getResources().getString(R.string.delete))
					.negativeAction(getResources().getString(R.string.cancel));
			com.rey.material.app.DialogFragment.newInstance(deleteDialog).show(getSupportFragmentManager(), "a");
		}
	}

	private class DeleteVideosTask extends AsyncTask<Void, String, Void> {
		int counter = 1;

		protected Void deleteVideos(Void... params) {
			// For each item the database row is deleted first and then the file at the stored
			// location (column 3).
			for (VideoItem video : selectedVideos) {
				publishProgress(new String[] { String.format(
						getString(R.string.deleting_items), counter++,
						selectedVideos.size()) });
				lockDatabase.deleteById("lockedfiles", video.getPath());
				// File path: the stored file location (column 3).
				fileOps.deleteFile(video.getDuration());
			}
			return null;
		}

		/**
		 * Returns 1111 and finishes. The adapter is only notified, and videoList is not reloaded
		 * here.
		 */
		protected void onDeleteFinished(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListHiddenActivity.this,
					getString(R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();

			setResult(1111, new Intent());
			finish();
			videoAdapter.notifyDataSetChanged();
			ignorePauseLock = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteVideos(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onDeleteFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListHiddenActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView progressMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressWheel = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressWheel.start();
			progressMessage.setText(getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		protected void onDeleteProgress(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onDeleteProgress(values);
		}

	}

	/**
	 * Reloading on every start makes videos added through the capture or import screens appear
	 * when the user comes back.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		finishOnPause = true;
		loadVideos();
		showVideos();
	}

	/**
	 * The adapter is created on the first non-empty load and refreshed afterwards, also when the
	 * list becomes empty. The edit button shows ic_unlock when there are videos and ic_lock when
	 * there are none.
	 */
	private void showVideos() {
		// Both branches hide addImgLayout. They differ only in creating the adapter and in the
		// edit button icon.
		if (videoList != null && videoList.size() > 0) {
			if (videoAdapter == null) {
				videoAdapter = new VideoGridAdapter(this);
				videoGrid.setAdapter(videoAdapter);
			} else {
				videoAdapter.notifyDataSetChanged();
			}
			addImgLayout.setVisibility(View.GONE);
			editButton.setImageResource(R.drawable.ic_unlock);
		} else {
			if (videoAdapter != null) {
				videoAdapter.notifyDataSetChanged();
			}
			addImgLayout.setVisibility(View.GONE);
			editButton.setImageResource(R.drawable.ic_lock);
		}
	}

	/**
	 * With 2 selected, both titles show no_of_items_selected formatted with 2. In edit mode the
	 * count is shown even when it is 0, and only outside edit mode with nothing selected does the
	 * folder name come back.
	 */
	private void updateTitle() {
		if (selectedVideos.size() > 0 || editMode) {
			titleView.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedVideos.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedVideos.size()));
		} else {
			setTitle(folderName);
			titleView.setText(folderName);
		}
	}

	/**
	 * Clearing finishOnPause stops the pause for the capture screen from finishing this one. A
	 * 1234 result from that screen is passed on in onActivityResult.
	 */
	public void addFromCamreaVideoClicked(View view) {
		finishOnPause = false;
		ignorePauseLock = true;
		Intent captureIntent = new Intent(this, VideoCaptureActivity.class);
		captureIntent.putExtra("outputFolder", folderName);
		startActivityForResult(captureIntent, 0);

	}

	/**
	 * Passes this folder's name as "folder" to the picker. It clears loginChecked, and
	 * finishOnPause keeps the pause from closing this screen.
	 */
	public void addFromPhoneVideoClicked(View view) {
		finishOnPause = false;
		loginChecked = false;

		Intent gallIntent = new Intent(this, VideoListActivity.class);
		gallIntent.putExtra("folder", folderName);
		startActivityForResult(gallIntent, 0);
	}

	@Override
	public void onPause() {
		// The progress dialog is dismissed so it does not outlive the window. It is set to null so
		// the tasks' later callbacks skip it.
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Close this screen when leaving it other than through its own actions
		if (finishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		// Reset for the next pause: each action that clears finishOnPause covers a single
		// pause.
		finishOnPause = true;
		// Cleared after each pause, so any action that sets it covers a single pause.
		ignorePauseLock = false;
	}

	@Override
	public void onResume() {
		// lockRequired is cleared before super.onResume() so the base class reads the cleared
		// value.
		if (pendingReload) {
			pendingReload = false;
			lockRequired = false;
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 1234 result from any screen started here closes this screen as well and passes 1234 on
		// to its own caller.
		if (resultCode == 1234) {
			setResult(1234, new Intent());
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ignorePauseLock = true;
	}

	private void loadPasswordType() {
		// Reads check_password_type, with 0 when the preference is unset.
		passwordType = PrefsStore.getInstance(this).getInt("check_password_type", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Entering edit mode swaps the add bar for the edit bar. Leaving it deselects every listed
		// video and removes each from selectedVideos.
		case R.id.ibtnEdit:
			if (normalMode) {
				editMode = true;
				addVideoLayout.setVisibility(View.GONE);
				editVideoLockLayout.setVisibility(View.VISIBLE);
				editButton.setImageResource(R.drawable.close);
				normalMode = false;
				titleView.setText(String.format(getString(R.string.no_of_items_selected), selectedVideos.size()));
			} else {
				editMode = false;
				addVideoLayout.setVisibility(View.VISIBLE);
				editVideoLockLayout.setVisibility(View.GONE);
				setTitle(folderName);
				titleView.setText(folderName);
				for (VideoItem video : videoList) {
					video.setSelected(false);
					selectedVideos.remove(video);
				}
				editButton.setImageResource(R.drawable.edit);
				normalMode = true;
			}
			showVideos();
			updateTitle();
			break;
		case R.id.btnBack:
			finish();
			ignorePauseLock = true;
			break;
		}
	}

	public void videoUnLockButtonClick(View v) {
			confirmUnlock();
	}

	private void confirmUnlock() {
		if (selectedVideos.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_unlock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedVideos.size() > 0) {
				// Only reached with a non-empty selection. The dialog text states the count, and
				// confirming starts UnlockVideosTask.
				com.rey.material.app.SimpleDialog.Builder unlockDialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {
					@Override
					public void onPositiveActionClicked(com.rey.material.app.DialogFragment arg0) {
						new UnlockVideosTask().execute(new Void[0]);
						// Keeps a pause during the unlock from finishing with 1234 before the task
						// sets 1111.
						finishOnPause = false;
						super.onPositiveActionClicked(arg0);
					}

					@Override
					public void onNegativeActionClicked(com.rey.material.app.DialogFragment arg0) {
						super.onNegativeActionClicked(arg0);
					}
				};
				unlockDialog
						.message(getResources().getString(
								R.string.are_u_sure_u_want_to_unlock)
								+ " "
								+ selectedVideos.size()
								+ " "
								+ getResources().getString(R.string.videos)
								+ " ?")
						.positiveAction(getResources().getString(R.string.unlock))
						.negativeAction(getResources().getString(R.string.cancel));
				com.rey.material.app.DialogFragment.newInstance(unlockDialog).show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * The interstitial is shown only when the ad reports itself loaded. Every Facebook callback
	 * that does anything first dismisses adProgressDialog.
	 */
	@Override
	public void onAdLoaded(com.facebook.ads.Ad ad) {
		adProgressDialog.dismiss();
		if (facebookAd != null && facebookAd.isAdLoaded()) {
			facebookAd.show();
		}
	}

	@Override
	public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
		adProgressDialog.dismiss();
	}

	@Override
	public void onAdClicked(com.facebook.ads.Ad ad) {
	}

	@Override
	public void onLoggingImpression(com.facebook.ads.Ad ad) {
	}

	@Override
	public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
		adProgressDialog.dismiss();
	}

	/**
	 * Assigned in findViews; showVideos hides it in both of its branches.
	 */
	CheckableRelativeLayout addImgLayout;

	/**
	 * A completed ripple on rlAddImg starts the phone import. The null view is passed on, and
	 * addFromPhoneVideoClicked never reads it.
	 */
	@Override
	public void onComplete(com.rey.material.demo.RippleView sender) {
		switch (sender.getId()) {
			case R.id.rlAddImg:
				addFromPhoneVideoClicked(null);
				break;
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}
