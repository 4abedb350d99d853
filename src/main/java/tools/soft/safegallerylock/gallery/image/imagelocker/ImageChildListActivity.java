package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;

/**
 * Shows the images of one folder in a grid and lets the user select and lock
 * them
 *
 */

public class ImageChildListActivity extends PasswordLockActivity implements
		View.OnClickListener {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** This is the grid view that displays all the individual items */
	private GridView gridView;

	/** The grid size setting, which decides the column width */
	private int columnCount;

	/** The width (and height) of each grid cell */
	private int columnWidth;

	/**
	 * A custom adapter that loads the icon for each individual image and
	 * sets it in the grid view
	 */
	private ImageAdapter adapter;

	/** The display metrics, used to compute the column width */
	private DisplayMetrics displayMetrics;

	/** The password type stored with each locked file */
	private int passwordType = 0;
	public ImageItem currentItem;
	/**
	 * Shows the folder name, or the number of selected items
	 */
	private TextView titleView;
	private String folderName;

	/**
	 * Shows a progressView while the images are being locked
	 */
	private ProgressDialog progressDialog;
	private ProgressView progressView;

	/**
	 * Handles all the database requests
	 */
	private LockedFilesDb database;
	private FileUtils fileCopier;

	/**
	 * Indicates if the activity should be finished on pause. This is cleared
	 * when the user confirms locking the selected images
	 */
	private boolean shouldFinishOnPause;

	private ArrayList<ImageItem> childImages = new ArrayList<ImageItem>();
	private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	private boolean restartPending = false;

	private String outputFolder;
	private DisplayImageOptions displayOptions;

	private InterstitialAd interstitialAd;

	/* ====================== */
	/* Methods for android */
	/* ====================== */

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initData uses titleView and gridView. The password
		// type is read before any lock task can store it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_activity);
		PathUtils.createHiddenFolders();
		findViews();
		initInterstitialAd(this);
		requestInterstitialAd();
		loadPasswordType();
		initData();
		setListeners();
	}

	/* ================================= */
	/* Control methods */
	/* Makes the activity behave normally */
	/* ================================= */

	/**
	 * Finds the grid and title views, and sets the delete button listener
	 */
	private void findViews() {
		gridView = (GridView) findViewById(R.id.imageGrid);
		titleView = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.btnDelete).setOnClickListener(this);
	}

	/**
	 * Reads the intent extras, sets up the helpers and image options, and
	 * sizes the grid columns
	 */
	private void initData() {
		database = new LockedFilesDb(this);
		fileCopier = new FileUtils();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image).showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The "childlist" extra replaces the empty list and must be present, because getCount
		// reads its size.
		childImages = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
				"childlist");
		folderName = getIntent().getStringExtra("foldername");
		outputFolder = getIntent().getStringExtra("outputFolder");
		titleView.setText(folderName);
		columnCount = MediaUtils.getDpiLevel(this);
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The divisor depends on the level. On a 1080 px wide screen, levels 1, 2 and 3 give 360,
		// 270 and 154 px cells. Any other level leaves columnWidth at 0.
		if (columnCount == 1) {

			columnWidth = displayMetrics.widthPixels / 3;
		} else if (columnCount == 2) {
			columnWidth = displayMetrics.widthPixels / 4;
		} else if (columnCount == 3) {
			columnWidth = displayMetrics.widthPixels / 7;
		}
		gridView.setColumnWidth(columnWidth);
		// The adapter is created only after columnWidth is known, because getView sizes every cell
		// from it.
		setupAdapter();

	}

	/**
	 * Assigns the item click listener and the back button listener.
	 */
	private void setListeners() {

		// Assigning the item click listeners
		// Listener to handle clicks on any of the individual items
		gridView.setOnItemClickListener(new ItemClickListener());

		// Assigning the button listeners
		findViewById(R.id.btnBack).setOnClickListener(this);

	}

	/* ====================*/
	/* Helper Methods */
	/* ====================*/

	/** Clears the selection and shows the folder name again */
	private void clearSelection() {

		// selectedImages only ever holds items from childImages, so removing each child leaves it
		// empty.
		for (ImageItem item : childImages) {
			item.setSelected(false);
			selectedImages.remove(item);
		}
		adapter.notifyDataSetChanged();
		setTitle(folderName);
		titleView.setText(folderName);
	}

	/** Creates the grid adapter, or refreshes it if it already exists */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new ImageAdapter(this);
			gridView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	/** Shows the number of selected items, or the folder name if none */
	private void updateTitle() {
		if (selectedImages.size() > 0) {
			titleView.setText(String.format(
					getString(R.string.no_of_items_selected),
					selectedImages.size()));
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedImages.size()));
		} else {
			setTitle(folderName);
			titleView.setText(folderName);
		}
	}

	public void selectAllClicked(View v) {
		ImageButton button = (ImageButton) v;
		// The tag toggles between 1 (select all next) and 2 (deselect all next). It must parse as
		// an integer.
		if (Integer.parseInt(button.getTag().toString()) == 1) {
			// The list is cleared first so items already selected are not added twice.
			selectedImages.clear();
			for (ImageItem item : childImages) {
				item.setSelected(true);
				selectedImages.add(item);
			}
			button.setTag(2);
			button.setImageResource(R.drawable.unselect_all);
		} else {
			for (ImageItem item : childImages) {
				item.setSelected(false);
				selectedImages.remove(item);
			}
			button.setTag(1);
			button.setImageResource(R.drawable.select_all);
		}
		adapter.notifyDataSetChanged();
		updateTitle();

	}

	static void setShouldFinishOnPause(ImageChildListActivity activity, boolean shouldFinish) {
		activity.shouldFinishOnPause = shouldFinish;
	}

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
			public void onAdFailedToLoad(int code) {

				super.onAdFailedToLoad(code);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				// Each time this callback fires, a new interstitial is requested.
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

	/** Requests a new interstitial ad */
	private void requestInterstitialAd() {
		if (interstitialAd != null) {

			AdRequest request = new AdRequest.Builder().build();
			interstitialAd.loadAd(request);
		}
	}

	/** Reads the password type from the preferences */
	private void loadPasswordType() {
		PrefsStore p = PrefsStore.getInstance(this);
		passwordType = p.getInt("check_password_type", 0);
	}

	/* =============== */
	/* Inner classes */
	/* =============== */

	/**
	 * A simple on click listener that toggles the selection of the clicked
	 * item
	 * 
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Selects the clicked item if it is not selected, and deselects it
		 * otherwise
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The position indexes childImages, the same list the adapter shows.
			ImageItem item = childImages.get(position);
			// Only the clicked cell is updated here. getView sets the same visibility from
			// isSelected() when a cell is rebound.
			ImageView indicatorView = (ImageView) v
					.findViewById(R.id.indicatorImg);
			ImageView overlayView = (ImageView) v.findViewById(R.id.dullOverlay);
			if (item.isSelected()) {
				item.setSelected(false);
				indicatorView.setVisibility(View.GONE);
				overlayView.setVisibility(View.GONE);
				selectedImages.remove(item);
				// The title is refreshed after each toggle so it tracks the count, and it falls
				// back to the folder name at zero.
				updateTitle();
			} else {
				item.setSelected(true);
				indicatorView.setVisibility(View.VISIBLE);
				overlayView.setVisibility(View.VISIBLE);
				selectedImages.add(item);
				updateTitle();
			}

		}
	}

	/**
	 * A custom adapter that displays the folder's images in a grid view,
	 * sized to the column width, and marks the selected ones
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {
		/** The inflater used to create instances of the views */
		public LayoutInflater inflater;

		/**
		 * The activity that uses this adapter
		 */
		public Activity activity;

		/**
		 * Sets up the required attributes of the adapter
		 * 
		 * @param activity
		 *            The activity that the adapter is instantiated in
		 */
		public ImageAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return childImages.size();
		}

		@Override
		public Object getItem(int position) {
			return childImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used. Clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new holder is built only for a fresh view. Recycled views reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.imagechildlist_items,
						null);

				holder.parentLayout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorView = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.overlayView = (ImageView) convertView
						.findViewById(R.id.dullOverlay);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			ImageItem item = childImages.get(position);
			// Width and height are reapplied on every bind, so recycled cells stay square at the
			// current column width.
			holder.parentLayout.getLayoutParams().width = columnWidth;
			holder.parentLayout.getLayoutParams().height = columnWidth;
			imageLoader.displayImage("file://" + item.getName(),
					holder.thumbnailView, displayOptions);

			// Both branches set visibility, because a recycled view may still show the previous
			// item's selection.
			if (item.isSelected()) {
				holder.indicatorView.setVisibility(View.VISIBLE);
				holder.overlayView.setVisibility(View.VISIBLE);
			} else {
				holder.indicatorView.setVisibility(View.GONE);
				holder.overlayView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout parentLayout;
			ImageView thumbnailView;
			ImageView indicatorView;
			ImageView overlayView;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		imageLoader.stop();
	}

	/**
	 * AsyncTask that locks the selected images and records them in the
	 * database
	 */

	class LockImagesTask extends AsyncTask<Void, String, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImageChildListActivity.this,
					R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView tvPdMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressView = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressView.start();
			tvPdMessage.setText(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// This runs off the UI thread and reads selectedImages and the shared currentItem
			// field, so the selection must not change while the task runs.
			for (int i = 0; i < selectedImages.size(); i++) {
				publishProgress(String.format(
						getString(R.string.locking_items), i + 1,
						selectedImages.size()));
				currentItem = selectedImages.get(i);
				ContentValues values = new ContentValues();
				// The id is a string concatenation, not a sum. A time of 1000 ms and index 12 give
				// "100012".
				String fileId = "" + System.currentTimeMillis() + i;
				values.put("fileid", fileId);
				values.put("filepath", outputFolder);
				values.put("filename", currentItem.getPath());
				values.put("type", "image");
				values.put("TAG", passwordType);
				// The target is the value PathUtils.findRootContaining returns for the source path, then
				// ".GalleryLocker/Images/", the output folder and the file id. So each locked copy
				// lands under a folder named by the intent's "outputFolder" extra and is named by
				// its id.
				File dest = new File(
						PathUtils.findRootContaining(currentItem.getName()) + "/."
								+ "GalleryLocker" + "/"
								+ "Images/"
								+ outputFolder + File.separator + fileId);
				values.put("thumbnailpath",
						dest.getAbsolutePath());
				// A failed copy is only logged. No row is inserted for it, the loop goes on, and
				// the MediaStore step below is skipped for that item.
				try {
					fileCopier.copyFile(currentItem.getName(),
							dest.getAbsolutePath());
					database.insertRecord(values, "lockedfiles");
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				// This runs only from KitKat (API 19) up, and only for names without an
				// apostrophe. The path is spliced inside single quotes in the selection, so a '
				// would end the literal early.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
						&& !currentItem.getName().contains("'")) {
					getContentResolver()
							.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Images.Media.DATA
											+ "='"
											+ currentItem.getName() + "'", null);
				}
			}
			// KitKat and later get a scan request. Older versions get ACTION_MEDIA_MOUNTED for the
			// whole external storage directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File file = new File(""
						+ Environment.getExternalStorageDirectory());
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			if (progressDialog != null)
				progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(ImageChildListActivity.this,
					getString(R.string.successfully_locked), Toast.LENGTH_SHORT)
					.show();
			// This exit reports 1111, which is distinct from the 1234 that onPause sets.
			setResult(1111, new Intent());
			finish();
			// ignorePauseLock is set on every exit this activity starts itself: the back button,
			// the back key, and the end of locking.
			ignorePauseLock = true;
		}
	}

	public void imageLockClicked(View view) {
		// Locking needs at least one selected image. Otherwise only a toast is shown.
		if (selectedImages.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_img_to_lock),
					Toast.LENGTH_SHORT).show();
		} else if (selectedImages.size() > 0) {

			SimpleDialog.Builder builder = new SimpleDialog.Builder(
					R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(DialogFragment fragment) {

					new LockImagesTask().execute();
					// The flag is cleared right after the task starts, so the next pause does not
					// finish the activity while locking runs.
					ImageChildListActivity.setShouldFinishOnPause(
							ImageChildListActivity.this, false);
					super.onPositiveActionClicked(fragment);
				}

				@Override
				public void onNegativeActionClicked(DialogFragment fragment) {
					super.onNegativeActionClicked(fragment);
				}
			};

			builder
					.message(getResources().getString(R.string.you_are_selected)
							+ " "
							+ selectedImages.size()
							+ " "
							+ getResources().getString(
									R.string.images_do_u_want_to_lock_it)
							+ " ")
					.positiveAction(getResources().getString(R.string.lock))
					.negativeAction(getResources().getString(R.string.cancel));

			DialogFragment.newInstance(builder).show(getSupportFragmentManager(), "a");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			clearSelection();
			break;

		case R.id.btnBack:
			ImageChildListActivity.this.finish();
			ignorePauseLock = true;
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ImageChildListActivity.this.finish();
		ignorePauseLock = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The field is nulled so onProgressUpdate and onPostExecute skip a dialog that is already
		// gone.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// The activity finishes on every pause unless the flag was cleared first. It is set back
		// to true right after, so a cleared flag spares only the next pause. The result code 1234
		// marks this exit; 1111 marks a completed lock.
		if (shouldFinishOnPause) {
			setResult(1234, new Intent());
			finish();
		}
		shouldFinishOnPause = true;
	}

	/** Clears the lock requirement if a restart is pending */
	public void onResume() {
		// This runs before super.onResume() so the parent already sees the cleared lockRequired.
		if (restartPending) {
			restartPending = false;
			lockRequired = false;
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start re-arms finish-on-pause.
		shouldFinishOnPause = true;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// A user-initiated leave, such as pressing Home, sets lockRequired.
		lockRequired = true;
	}

}
