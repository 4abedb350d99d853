/*
 * Shows the videos of one folder in a grid and lets the user select tiles one at a time or all at
 * once. After the user confirms, it copies the selected videos into a hidden locked folder. The
 * items, the folder's display name and the output folder name arrive as intent extras, which
 * initData reads. selectedItems mirrors the selected flag on the VideoItem objects in childList
 * and drives the title text. VideoLockTask copies each file off the UI thread, records it in
 * LockedFilesDb and removes it from the media store, then finishes with result code 1111. A pause
 * also finishes the activity, with result code 1234, unless setFinishOnPause cleared the flag
 * first.
 */
package tools.soft.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.video.model.VideoItem;
import tools.soft.safegallerylock.gallery.video.utils.ThumbnailLoader;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;

public class VideoChildListActivity extends PasswordLockActivity implements
		View.OnClickListener {

	private GridView gridView;
	/**
	 * Set true in onStart and again at the end of every onPause, so clearing it through
	 * setFinishOnPause spares only the next pause.
	 */
	private boolean finishOnPause;
	private InterstitialAd interstitialAd;
	private TextView titleView;
	private ProgressDialog progressDialog;
	private ProgressView progressWheel;
	private VideoAdapter adapter;
	/**
	 * Replaced in initData by the list from the "childlist" extra; the adapter, the click listener
	 * and the selection methods all index into it by grid position.
	 */
	private ArrayList<VideoItem> childList = new ArrayList<VideoItem>();
	private boolean pendingLockCheck = false;
	/**
	 * outputFolder names the subfolder under .GalleryLocker/Videos where locked copies are written
	 * and where stored thumbnails are looked up.
	 */
	private String folderName, outputFolder;
	/**
	 * Holds the same VideoItem objects whose selected flag is set; its size is the count shown in
	 * the title and the number of files VideoLockTask processes.
	 */
	private ArrayList<VideoItem> selectedItems = new ArrayList<VideoItem>();
	private ThumbnailLoader thumbLoader;
	private FileUtils fileUtils;
	private LockedFilesDb lockedFilesDb;
	/**
	 * Read from preferences with a default of 0 and written into each locked record's TAG column.
	 */
	private int passwordType;
	
	
	/**
	 * Static so the confirmation dialog's anonymous builder subclass can clear the flag on the
	 * enclosing activity before the lock task starts.
	 */
	static void setFinishOnPause(VideoChildListActivity activity,
			boolean finishOnPause) {
		activity.finishOnPause = finishOnPause;
	}

	private void setupInterstitialAd(Context context) {
		this.interstitialAd = new InterstitialAd(context);
		this.interstitialAd.setAdUnitId(context.getResources().getString(
				R.string.Admob_Interestrial));
		this.interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			public void onAdOpened() {
				super.onAdOpened();
			}

			// Starts loading a fresh ad as soon as one closes, so the next one is already loading.
			public void onAdClosed() {
				VideoChildListActivity.this.requestInterstitialAd();
				super.onAdClosed();
			}

			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			public void onAdClicked() {
				super.onAdClicked();
			}

			public void onAdImpression() {
				super.onAdImpression();
			}
		});
	}

	/**
	 * Does nothing until setupInterstitialAd has created the ad object.
	 */
	private void requestInterstitialAd() {
		if (this.interstitialAd != null)
			this.interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void findViews() {
		this.gridView = ((GridView) findViewById(R.id.imageList));
		this.titleView = ((TextView) findViewById(R.id.tvTitle));
		findViewById(R.id.btnDelete).setOnClickListener(this);
	}

	private void initData() {
		this.thumbLoader = new ThumbnailLoader(this);
		lockedFilesDb = new LockedFilesDb(this);
		fileUtils = new FileUtils();
		// Unchecked cast: the extra must be an ArrayList of VideoItem.
		this.childList = ((ArrayList<VideoItem>) getIntent().getSerializableExtra(
				"childlist"));
		this.folderName = getIntent().getStringExtra("foldername");
		this.outputFolder = getIntent().getStringExtra("outputFolder");
		setTitle(this.folderName);
		this.titleView.setText(this.folderName);

		// On this first call the adapter does not exist yet, so showVideos creates it and attaches
		// it to the grid.
		showVideos();
	}

	private void setListeners() {
		gridView.setOnItemClickListener(new VideoItemClickListener());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	/**
	 * Bound to btnDelete: this only drops the selection and touches no file.
	 */
	private void clearSelection() {
		for (VideoItem item : childList) {
			item.setSelected(false);
			selectedItems.remove(item);
		}
		adapter.notifyDataSetChanged();
		setTitle(this.folderName);
		this.titleView.setText(this.folderName);
	}

	private void showVideos() {

		if (adapter == null) {
			adapter = new VideoAdapter(this);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With 3 items selected, both titles show no_of_items_selected formatted with 3; with none,
	 * they fall back to the folder name.
	 */
	private void updateTitle() {
		if (selectedItems.size() > 0) {
			titleView.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedItems.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedItems.size()));
		} else {
			setTitle(this.folderName);
			titleView.setText(this.folderName);
		}
	}



	private void loadPasswordType() {
		this.passwordType = PrefsStore
				.getInstance(this).getInt(
						"check_password_type", 0);
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
		ignorePauseLock = true;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			ignorePauseLock = true;
			break;
		case R.id.btnDelete:
			clearSelection();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videochildlist_activity);
		ignorePauseLock = true;
		// Must run before initData() and setListeners(), which use gridView and titleView found
		// here.
		findViews();
		initData();
		// Creates interstitialAd, which requestInterstitialAd() needs to be non-null to do anything.
		setupInterstitialAd(this);
		requestInterstitialAd();
		setListeners();
		loadPasswordType();
	}

	/**
	 * Dismisses and drops the lock task's dialog; onProgressUpdate and onPostExecute check for
	 * null, so they skip it afterwards.
	 */
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// setResult runs before finish so the caller receives 1234 for a plain pause.
		if (this.finishOnPause == true) {
			setResult(1234, new Intent());
			finish();
		}

		this.finishOnPause = true;
	}

	public void onResume() {
		// Clears lockRequired before super.onResume() so the parent's resume logic sees the
		// cleared value.
		if (this.pendingLockCheck) {
			this.pendingLockCheck = false;
			lockRequired = false;
		}

		super.onResume();
	}

	protected void onStart() {
		super.onStart();
		this.finishOnPause = true;
	}

	/**
	 * Called when the user leaves the activity, for example with the Home key; it asks the parent
	 * class to lock.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		lockRequired = true;
	}

	public class VideoAdapter extends BaseAdapter {

		public Activity activity;
		public LayoutInflater inflater;

		public VideoAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Compares only the ending, case by case: "a.mp4" and "a.3GP" pass, "a.Mp4" fails, and
		 * "clipmp4" with no dot passes.
		 */
		private boolean isVideoFile(String path) {
			if (path.endsWith("mp4") || path.endsWith("MP4")
					|| path.endsWith("3gp") || path.endsWith("3GP")) {
				return true;
			} else {
				return false;
			}
		}

		public int getCount() {
			return childList.size();
		}

		public Object getItem(int position) {
			return childList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled tile's ViewHolder from its tag, so each layout is inflated and
			// searched only once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.videochildlist_items,
						null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.selectedIndicator = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.titleTxt);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.timeTxt);
				holder.sizeText = (TextView) convertView
						.findViewById(R.id.filesizeTxt);
				// Marks the title selected, which a TextView needs before it will run a marquee.
				holder.titleText.setSelected(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The three text views take getFolder, getThumbnail and getFolderName. getTitle
			// supplies the source video path, and getDuration supplies the stored thumbnail's file
			// name.
			VideoItem bean = childList.get(position);
			holder.titleText.setText(bean.getFolder());
			holder.durationText.setText(bean.getThumbnail());
			holder.sizeText.setText(bean.getFolderName());
			MediaUtils.logInfo(
					"ImageChildListActivity",
					"@@@@@@@@@@@ bean.getFolderName()::" + bean.getTitle());
			// Thumbnail priority: a stored file in the locked folder, then a loaded frame for
			// mp4/3gp paths, then a fixed drawable chosen by extension.
			String extRoot = VideoScanner.findStorageRoot(bean.getTitle());
			// Prefer a thumbnail already stored in the locked videos folder
			File file = new File(extRoot
					+ "/.GalleryLocker/Videos/" + outputFolder + "/"
					+ bean.getDuration());
			if (file.exists() == true) {
				Bitmap bitMapImage = BitmapFactory
						.decodeFile(extRoot
								+ "/.GalleryLocker/Videos/" + outputFolder + "/"
								+ bean.getDuration());
				holder.thumbnail.setImageBitmap(bitMapImage);
			} else if (isVideoFile(bean.getTitle())) {

				MediaUtils
						.logInfo(
								"ImageChildListActivity",
								"@@@@@@@@@@@ true bean.getFolderName()::"
										+ bean.getTitle());

				thumbLoader.loadThumbnail(VideoChildListActivity.this,
						bean.getTitle(), holder.thumbnail);
			} else {
				// Takes the text after the last dot: "/x/a.MKV" gives "MKV", which lowercases to
				// "mkv" and selects ic_image. With no dot, lastIndexOf returns -1, so the whole
				// path is compared.
				String ext = bean.getTitle().substring(
						bean.getTitle().lastIndexOf(".") + 1,
						bean.getTitle().length());

				if (ext.toLowerCase().equals("avi")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				} else if (ext.toLowerCase().equals("mkv")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				} else if (ext.toLowerCase().equals("mpeg4")) {
					holder.thumbnail.setImageResource(R.drawable.ic_image);
				}

				else {
					holder.thumbnail.setImageResource(R.drawable.ic_video_back);
				}
			}
			// Both branches are needed because a recycled view keeps the visibility of the item it
			// showed before.
			if (bean.isSelected()) {
				holder.selectedIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIndicator.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView thumbnail;
			ImageView selectedIndicator;
			TextView titleText;
			TextView durationText;
			TextView sizeText;
		}
	}

	class VideoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Updates the tapped tile's indicator directly rather than notifying the adapter,
			// keeping the item's flag and selectedItems in step.
			VideoItem currentVideo = childList.get(pos);
			ImageView indicator = (ImageView) view
					.findViewById(R.id.indicatorImg);
			if (currentVideo.isSelected()) {
				currentVideo.setSelected(false);
				indicator.setVisibility(View.GONE);
				selectedItems.remove(currentVideo);
				updateTitle();
			} else {
				currentVideo.setSelected(true);
				indicator.setVisibility(View.VISIBLE);
				selectedItems.add(currentVideo);
				updateTitle();
			}
		}
	}

	/**
	 * The button's tag holds the mode: 1 selects everything and switches the tag to 2, and any
	 * other value deselects everything and switches it back to 1.
	 */
	public void selectAllClicked(View view) {
		ImageButton btn = (ImageButton) view;
		int current = Integer.parseInt(btn.getTag().toString());
		if (current == 1) {
			// Cleared first so that items already selected are not added a second time.
			selectedItems.clear();
			for (VideoItem item : childList) {
				item.setSelected(true);
				selectedItems.add(item);
			}
			btn.setTag(2);
			btn.setImageResource(R.drawable.unselect_all);
		} else {
			for (VideoItem item : childList) {
				item.setSelected(false);
				selectedItems.remove(item);
			}
			btn.setTag(1);
			btn.setImageResource(R.drawable.select_all);
		}
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	public void videoLockClicked(View view) {
		// An empty selection only shows a toast; no dialog or task starts.
		if (selectedItems.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_video_to_lock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedItems.size() > 0) {
			com.rey.material.app.SimpleDialog.Builder confirmationDialog = new com.rey.material.app.SimpleDialog.Builder(
					R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
					new VideoLockTask().execute();
					// Stops the pause caused by the progress dialog or the fragment from finishing
					// the activity with 1234 while files are copied.
					setFinishOnPause(VideoChildListActivity.this, false);
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};
			confirmationDialog
					.message(getResources().getString(R.string.are_u_sure_u_want_to_lock)
							+ " "
							+ selectedItems.size()
							+ " "
							+ getResources().getString(R.string.videos)
							+ "  ?")
					.positiveAction(getResources().getString(R.string.lock))
					.negativeAction(getResources().getString(R.string.cancel));

			com.rey.material.app.DialogFragment.newInstance(confirmationDialog).show(getSupportFragmentManager(), "a");
		}
	}

	/**
	 * The dialog is shown in onPreExecute, and the copy loop runs in doInBackground, publishing a
	 * "locking i of n" string per item. onPostExecute closes the dialog and returns 1111.
	 */
	class VideoLockTask extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(VideoChildListActivity.this,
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

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < selectedItems.size(); i++) {
				// i + 1 makes the count start at 1: the first of 4 items reads as 1 of 4.
				publishProgress(String.format(getString(R.string.locking_items),
						(i + 1), (selectedItems.size())));
				VideoItem selectedItem = selectedItems.get(i);
				PathUtils.createHiddenFolders();
				String fileName = "";
				ContentValues values = new ContentValues();
				// The time and index are joined as text, not added: clock 1000 with i = 12 gives
				// "100012". The index keeps names apart within one run.
				fileName = "" + System.currentTimeMillis() + i;
				values.put("fileid", fileName);
				values.put("filepath", outputFolder);
				values.put("filename", selectedItem.getFolder());
				values.put("duration",
						selectedItem.getThumbnail());
				values.put("filesize",
						selectedItem.getFolderName());
				values.put("type",
						"video");
				values.put("TAG", passwordType);

				String storageRoot = VideoScanner
						.findStorageRoot(selectedItem.getTitle());

				// The copy goes under the source file's own storage root, so files on different
				// volumes stay on their volume.
				File file = new File(storageRoot + "/." + "GalleryLocker"
						+ File.separator + "Videos"
						+ File.separator + outputFolder
						+ "/" + fileName);
				// The copy's own path is stored as thumbnailpath; getView later finds stored
				// thumbnails by name in the same folder.
				values.put("thumbnailpath", file.getAbsolutePath());

				// If copyFile throws, the record insert and the media store delete are both
				// skipped, so the original stays indexed and the loop moves on.
				try {
					fileUtils.copyFile(selectedItem.getTitle(),
							file.getAbsolutePath());
					lockedFilesDb.insertRecord(values,
							"lockedfiles");
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}

				MediaUtils
						.logInfo("ImageChildListActivity",
								"@@@@@@@@@@@@@ above kitkat");
				String filePath = selectedItem.getTitle();

				// Paths containing a quote are left in the media store
				if (!filePath.contains("'")) {
					// The path sits inside single quotes in the selection text, so a quote inside
					// it would end the literal early.
					getContentResolver().delete(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Video.Media.DATA + "=" + "'" + filePath + "'", null);
				}
			}
			// From KitKat on, a scan request for the storage root is broadcast; older versions get
			// a media-mounted broadcast instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(new File(""
						+ Environment.getExternalStorageDirectory()));
				scanIntent.setData(contentUri);
				sendBroadcast(scanIntent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... text) {
			if (progressDialog != null)
				progressDialog.setMessage(text[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoChildListActivity.this,
					getString(R.string.successfully_locked),
					Toast.LENGTH_SHORT).show();
			// Returns 1111 to the caller after the loop, even when some copies failed and were
			// skipped.
			setResult(1111, new Intent());
			finish();
			ignorePauseLock = true;
		}

	}
}
