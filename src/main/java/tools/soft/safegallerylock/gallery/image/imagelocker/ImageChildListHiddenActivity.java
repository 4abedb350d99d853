/*
 * Shows the images kept in one locked folder as a square-celled grid and lets the user open,
 * select, unlock, delete or move them. onCreate wires views, ads, data and listeners, and onStart
 * reloads the folder's rows from the lockedfiles table into images before refreshGrid binds or
 * refreshes the adapter. The inEditMode flag and the selectedImages list are shared by the grid
 * adapter, the item click listener, the select-all button and the three background jobs that act
 * on the selection. Unlock and delete run as AsyncTasks that end with result 1111 and close the
 * screen; move runs on a plain thread and then reloads on the UI thread. finishOnPause, set true
 * in onStart and after every pause, makes the screen close itself with result 1234 on the next
 * pause unless a click path has cleared it first.
 */
package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.custom.view.CheckableRelativeLayout;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.ImageButton;
import com.rey.material.widget.ListView;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.ImageScanner;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.DrawableTinter;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThemeColors;

/**
 * Flags such as lockRequired, ignorePauseLock and loginChecked are not declared here and come from
 * PasswordLockActivity; this class only sets them around its own navigation.
 */
@SuppressLint("NewApi")
public class ImageChildListHiddenActivity extends PasswordLockActivity
		implements View.OnClickListener, InterstitialAdListener,
		com.rey.material.demo.RippleView.OnRippleCompleteListener {

	final String TAG = "ImageChildListHiddenActivity";
	/**
	 * Built as "" + extra in initData, so a missing "foldername" extra becomes the text "null"; it
	 * is the filepath value in the database query, the title and the target folder for added
	 * images.
	 */
	String folderName;
	/**
	 * Replaced in initData by the "allfolders" extra with the current folder removed, so what
	 * remains are the folders offered as move targets.
	 */
	ArrayList<String> folderList = new ArrayList<>();
	/*
	 * Grid adapter that shows the hidden images of this folder
	 */
	public class ImageGridAdapter extends BaseAdapter {

		public Activity activity;
		public LayoutInflater inflater;

		/**
		 * Keeps the activity to inflate cells with; the adapter reads images, columnWidth,
		 * inEditMode and imageOptions straight from the enclosing activity.
		 */
		public ImageGridAdapter(Activity context) {

			activity = context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Caches the four child views of one cell so findViewById runs only when a cell is first
		 * inflated, not on every recycle.
		 */
		private class ViewHolder {
			ImageView imageView;
			ImageView indicatorImage;
			ImageView dullOverlay;
			RelativeLayout parentLayout;
		}

		/**
		 * Reads the activity's images list directly, so any change to that list must be followed
		 * by notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			// returns the count no of images in list.
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			// returns the image item at this position
			return images.get(position);
		}

		/**
		 * Every row reports id 0; the click listener works from the position argument instead of
		 * the id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means no recycled cell is available, so one is inflated and its
			// holder stored as the tag; otherwise the holder stored earlier is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				/*
				 * inflate the view from imagechildlist_items
				 */
				convertView = inflater.inflate(
						R.layout.imagechildlist_items, null);

				holder.parentLayout = (RelativeLayout) convertView
						.findViewById(R.id.parent_layout);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.indicatorImage = (ImageView) convertView
						.findViewById(R.id.indicatorImg);
				holder.dullOverlay = (ImageView) convertView
						.findViewById(R.id.dullOverlay);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImageItem item = images.get(position);
			/*
			 * set height And Width of Items
			 */
			holder.parentLayout.getLayoutParams().width = columnWidth;
			// Width and height are both set to columnWidth, making every cell square; columnWidth
			// comes from the screen width in initData.
			holder.parentLayout.getLayoutParams().height = columnWidth;

			// load the image file into the item
			imageLoader.displayImage("file://" + item.getFolder(),holder.imageView, imageOptions);
			/*
			 * show the select tic mark image
			 */

			if (!inEditMode) {
				// Both views are set in every branch because a recycled cell keeps the visibility
				// left by the image it showed before.
				holder.indicatorImage.setVisibility(View.GONE);
				holder.dullOverlay.setVisibility(View.GONE);
			} else {
				// In edit mode the tick and the dimming overlay follow the item's own selected
				// flag, so selection survives scrolling.
				if (item.isSelected()) {

					holder.indicatorImage.setVisibility(View.VISIBLE);
					holder.dullOverlay.setVisibility(View.VISIBLE);
				} else {
					holder.indicatorImage.setVisibility(View.GONE);
					holder.dullOverlay.setVisibility(View.GONE);
				}

			}

			return convertView;
		}
	}

	/**
	 * Rows of the current folder, cleared and rebuilt by loadImagesFromDb; the adapter, the click
	 * listener and select-all all index into it.
	 */
	ArrayList<ImageItem> images = new ArrayList<ImageItem>();

	ImageScanner imageScanner;
	GridView imageGrid;
	ImageButton unlockButton, deleteButton, moveButton, selectAllButton;
	LockedFilesDb database;
	ProgressDialog progressDialog;
	ProgressView progressView;
	ImageGridAdapter gridAdapter;
	FileUtils fileCopier;
	DisplayImageOptions imageOptions;
	/**
	 * True while the edit toolbar is shown; decides whether a tap opens the viewer or toggles
	 * selection.
	 */
	boolean inEditMode;
	private ImageButton addFromPhoneButton;
	private ImageButton addFromCameraButton;
	private LinearLayout normalLayout;
	private LinearLayout editLayout;
	private ImageButton editButton;
	private TextView titleView;
	/**
	 * When still true at onPause the screen returns 1234 and finishes; onStart and onPause set it
	 * back to true, and each in-app launch sets it false first.
	 */
	boolean finishOnPause;
	/**
	 * Holds items taken from images; toggling edit mode off and select-all remove each item of
	 * images from it, and the move job clears it.
	 */
	ArrayList<ImageItem> selectedImages = new ArrayList<>();

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The cell views are looked up on the tapped view itself so selection changes show at
			// once without rebuilding the grid.
			ImageItem currentItem = images.get(position);

			ImageView indicator = (ImageView) view
					.findViewById(R.id.indicatorImg);
			ImageView dullOverlay = (ImageView) view
					.findViewById(R.id.dullOverlay);
			if (!inEditMode) {
				// Clearing the flag stops the pause caused by opening the viewer from finishing
				// this screen, and lockRequired false keeps the password screen from appearing for
				// that switch.
				finishOnPause = false;
				// open the viewer at the clicked image
				Intent i = new Intent(ImageChildListHiddenActivity.this,
						ImageViewerActivity.class);
				lockRequired = false;
				// The whole list and the tapped index go to the viewer so it can page through
				// every image of the folder starting at the tapped one.
				i.putExtra("childlist", images);
				i.putExtra("position", position);
				startActivityForResult(i, 0);
			} else {
				// A second tap undoes the selection: flag, overlay and list entry are all
				// reverted, then the title count is recomputed.
				if (currentItem.isSelected()) {
					currentItem.setSelected(false);
					indicator.setVisibility(View.GONE);
					dullOverlay.setVisibility(View.GONE);

					selectedImages.remove(currentItem);
					updateTitle();
				} else {
					currentItem.setSelected(true);

					indicator.setVisibility(View.VISIBLE);
					dullOverlay.setVisibility(View.VISIBLE);
					selectedImages.add(currentItem);
					updateTitle();
				}
			}
		}
	}

	/** The Ad To Be Shown */
	private InterstitialAd interstitialAd;
	/** Facebook Interstitial Ad */
	private com.facebook.ads.InterstitialAd facebookAd;
	/** Dialog That Will Be Shown Until Facebook Load New Ad */
	private ProgressDialog loadingDialog;
	
	
	/**
	 *         initialise the Interstitial Ad
	 */
	private void setupInterstitialAd(Context con) {
		// Create the interstitial.
		interstitialAd = new InterstitialAd(con);
		// The ad unit id is read from a string resource, so changing units needs no code change.
		interstitialAd.setAdUnitId(con.getResources().getString(R.string.Admob_Interestrial));

		// Set the AdListener.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// After an interstitial closes a fresh one is requested right away, so another is
				// ready for the next time.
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
	 * This Method Requests A Ad In Background
	 */
	private void requestInterstitialAd() {
		// Does nothing until setupInterstitialAd has created the ad object; onCreate calls setup
		// first for this reason.
		if (interstitialAd != null)
			interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
	}

	/**
	 * Must run before initData and setListeners, which write to titleView and imageGrid and attach
	 * listeners to the buttons found here.
	 */
	private void findViews() {
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		unlockButton = (ImageButton) findViewById(R.id.unlockimages_but);
		deleteButton = (ImageButton) findViewById(R.id.delete_but);
		moveButton = (ImageButton) findViewById(R.id.move_images_but);
		selectAllButton = (ImageButton) findViewById(R.id.selectAllBut);
		addFromPhoneButton = (ImageButton) findViewById(R.id.add_from_phone_but);
		addFromCameraButton = (ImageButton) findViewById(R.id.add_from_camera_but);
		normalLayout = (LinearLayout) findViewById(R.id.llAddImg);
		editLayout = (LinearLayout) findViewById(R.id.llEditImgLock);
		editButton = (ImageButton) findViewById(R.id.ibtnEdit);
		titleView = (TextView) findViewById(R.id.tvTitle);
		addImageSymbolButton = (ImageButton) findViewById(R.id.btnAddImgSymbol);
		addImageLayout = (CheckableRelativeLayout) findViewById(R.id.rlAddImg);
	}

	/*
	 * initialise Values For Calculating Bitmap Size And No Of Colums That
	 * Will Be Set To GridView
	 */
	private int columnWidth;
	/**
	 * Value from MediaUtils.getDpiLevel; only 1, 2 and 3 set a column width, any other value
	 * leaves columnWidth at its default of 0.
	 */
	int gridMode;
	private DisplayMetrics dm;
	private CheckableRelativeLayout addImageLayout;
	/**
	 * The shared loader instance also caches bitmaps across screens; onStop stops its pending
	 * loads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private void initData() {
		imageScanner = new ImageScanner();
		database = new LockedFilesDb(this);
		fileCopier = new FileUtils();
		// Every load state shows the same placeholder, and RGB_565 uses 2 bytes per pixel instead
		// of 4 for ARGB_8888, halving bitmap memory for the thumbnails.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image)
				.showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The launching intent is expected to carry "allfolders"; the remove call below works on
		// the list it returns.
		folderList = getIntent().getStringArrayListExtra("allfolders");
		String extraFolderName = getIntent().getStringExtra("foldername");
		folderName = "" + extraFolderName;
		titleView.setText(extraFolderName);
		// Removing the current folder keeps it out of the move dialog, so images cannot be moved
		// onto themselves.
		folderList.remove(folderName);
		gridMode = MediaUtils.getDpiLevel(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/*
		 * the grid mode decides how many columns share the screen width
		 */
		if (gridMode == 1) {

			columnWidth = dm.widthPixels / 3;

		} else if (gridMode == 2) {

			columnWidth = dm.widthPixels / 4;
		} else if (gridMode == 3) {

			columnWidth = dm.widthPixels / 7;
		}

		imageGrid.setColumnWidth(columnWidth);
	}

	private void setListeners() {
		// Only the grid, edit, back and add placeholder are wired here; the other buttons reach
		// their public click methods through the layout.
		imageGrid.setOnItemClickListener(new ItemClickListener());
		editButton.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		addImageLayout.setOnRippleCompleteListener(this);
	}
	private ImageButton addImageSymbolButton;

	private void confirmDelete() {
		// An empty selection only shows a hint, so DeleteTask never starts with nothing to delete.
		if (selectedImages.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_images_to_delete),
					Toast.LENGTH_SHORT).show();
		} else {
			com.rey.material.app.SimpleDialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {
				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
					// The delete starts from the dialog's positive button; cancelling just closes
					// the dialog and leaves the selection as it was.
					new DeleteTask().execute();

					super.onPositiveActionClicked(dialog);
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {

					super.onNegativeActionClicked(dialog);
				}
			};
			// The message puts the selection count between the two resource strings, e.g. "... 3
			// images ?" for three selected items.
			builder
					.message(getResources().getString(R.string.are_you_sure_u_want_to_delete)
							+ " " + selectedImages.size() + " " +  getResources().getString(R.string.images) + " ?").positiveAction(getResources().getString(R.string.delete))
					.negativeAction(getResources().getString(R.string.cancel));
			com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), "a");
		}
	}
	/**
	 * Runs the delete off the UI thread; for each selected item it removes the database row keyed
	 * by the thumbnail path, then the file at the item's folder value.
	 */
	private class DeleteTask extends AsyncTask<Void, String, Void> {
		int progress = 1;

		@Override
		protected Void doInBackground(Void... params) {

			for (ImageItem imageItem : selectedImages) {
				// progress starts at 1 and increments after use, so the first item reports 1 of
				// the selection size and the last reports the full count.
				publishProgress(String.format(getString(R.string.deleting_items), progress++, selectedImages.size()));
				database
						.deleteById("lockedfiles", imageItem.getThumbnailPath());
				fileCopier
						.deleteFile(imageItem.getFolder());

			}
			return null;
		}

		/**
		 * Runs on the UI thread; the null check is needed because onPause dismisses and nulls
		 * progressDialog while the task may still be running.
		 */
		protected void onProgressUpdate(String... progress) {
			if (progressDialog != null)
				progressDialog.setMessage(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			Toast.makeText(ImageChildListHiddenActivity.this,
					getString(R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();
			// Result 1111 tells the caller that items changed; the screen closes instead of
			// redrawing itself.
			setResult(1111, new Intent());
			finish();
			gridAdapter.notifyDataSetChanged();
			ignorePauseLock = true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built before doInBackground starts so progress messages always have a
			// target; requestWindowFeature must come before the content is set.
			progressDialog = new ProgressDialog(
					ImageChildListHiddenActivity.this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();

			progressDialog.setContentView(R.layout.progress_dialog);
			TextView messageView = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);

			progressView = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressView.start();
			messageView.setText(getString(R.string.deleting));
			// Not cancelable, so the user cannot dismiss the dialog and act on the screen while
			// files are being deleted.
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);

		}
	}
	
	final void loadImagesFromDb() {
		// The list is cleared first, so a failing query leaves the grid empty rather than showing
		// stale rows.
		images.clear();
		/* get Database Reference */
		SQLiteDatabase db = database.helper.getReadableDatabase();
		// The query keeps only image rows whose filepath equals this folder's name and whose TAG
		// equals the stored password type, so rows saved under the other password type stay
		// hidden.
		try {
			/* Raw Query Cursor */
			Cursor cur = db
					.rawQuery(
							"select * from lockedfiles where type='image' and filepath=? AND  TAG = ?",
							new String[] { folderName, String.valueOf(passwordType) });
			/* count returns if the list contains Database Recrods */
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					ImageItem item = new ImageItem();
					// Columns are read by position from select *, so this mapping depends on the
					// column order of the lockedfiles table.
					item.setThumbnailPath(cur.getString(0));
					item.setName(cur.getString(1));
					item.setPath(cur.getString(2));
					item.setFolder(cur.getString(3));
					item.setIndex(cur.getInt(4));
					// Rows whose third column is empty are skipped and never reach the grid.
					if (!TextUtils.isEmpty(cur.getString(2)))
						images.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * Same flow as confirmDelete: an empty selection only shows a hint, otherwise a confirm dialog
	 * starts UnlockTask.
	 */
	private void confirmUnlock() {
		if (selectedImages.size() == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.select_img_to_unlock),
					Toast.LENGTH_SHORT).show();
		} else {
			if (selectedImages.size() > 0) {
				com.rey.material.app.SimpleDialog.Builder builder = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {
					@Override
					public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {
						new UnlockTask().execute();
						// Cleared so that the pause triggered while the task's dialog is shown
						// does not close this screen with 1234.
						finishOnPause = false;
						super.onPositiveActionClicked(dialog);
					}

					@Override
					public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {

						super.onNegativeActionClicked(dialog);
					}
				};
				builder
						.message(getResources().getString(R.string.are_u_sure_u_want_to_unlock)
								+ " " + selectedImages.size() + " " +  getResources().getString(R.string.images) + " ?").positiveAction(getResources().getString(R.string.unlock))
				.negativeAction(getResources().getString(R.string.cancel));
				com.rey.material.app.DialogFragment.newInstance(builder).show(getSupportFragmentManager(), "a");
			}}
	}
		
		/**
		 * Copies each selected item out to an unlocked folder and drops its row, reporting
		 * progress through the shared progressDialog.
		 */
		private class UnlockTask extends AsyncTask<Void, String, Void> {
			int progress = 1;

			@Override
			protected Void doInBackground(Void... params) {

				for (ImageItem imageItem : selectedImages) {
					publishProgress(String.format(getString(R.string.unlocking_items), progress++, selectedImages.size()));
					// The row is removed after the copy. A copy that throws is only printed, the
					// row stays, and the loop moves on to the next item.
					
					File appfolder = new File(
							PathUtils.findRootContaining(
									(imageItem.getThumbnailPath())) +"/GalleryLocker_UnLocked_Pic/"		
									+ "Images/"
									+ imageItem.getName());
					// This creates a folder named after the item under the root that
					// PathUtils.findRootContaining returns for the thumbnail path; the copy target
					// below is built from the external storage directory instead.
					appfolder.mkdirs();
					try {
						// The target path uses the item name as a subfolder and the path value
						// plus ".jpg" as the file name; name Trip and path img01 give img01.jpg
						// inside a Trip folder under Images.
						fileCopier
								.copyFile(
										new File(imageItem.getFolder())
												.getAbsolutePath(),
										new File(
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/." +  "/GalleryLocker_UnLocked_Pic/"  + "/"
														+ "Images/"
														+ File.separator
														+ imageItem.getName()
														+ File.separator
														+ imageItem.getPath()
														+ ".jpg")
												.getAbsolutePath());
						database.deleteById("lockedfiles", imageItem.getThumbnailPath());

					} catch (IOException e) {

						e.printStackTrace();
					}

				}
				return null;
			}

			protected void onProgressUpdate(String... progress) {
				if (progressDialog != null)
					progressDialog.setMessage(progress[0]);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(ImageChildListHiddenActivity.this,
						getString(R.string.successfully_unlocked),
						Toast.LENGTH_SHORT).show();
				// Same result code as the delete task, so the caller treats both as a change to
				// the folder's contents.
				setResult(1111, new Intent());
				finish();
				gridAdapter.notifyDataSetChanged();
				ignorePauseLock = true;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(
						ImageChildListHiddenActivity.this, R.style.dialog);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_dialog);
				TextView messageView = (TextView) progressDialog
						.findViewById(R.id.tvPdMessage);
				progressView = (ProgressView) progressDialog
						.findViewById(R.id.progress_wheel);
				progressView.start();
				// Unlike the delete task the dialog shows the loading text until the first
				// progress update replaces it.
				messageView.setText(getString(R.string.loading));
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
			}
		}

		/**
		 * Refresh Data And Grid
		 */
		final void refreshGrid() {
			/*
			 * Set a adapter to grid which is responsible for image item Set
			 * GridView Adapter Object
			 */
			if (images != null && images.size() > 0) {
				// The adapter is created and attached only once; later calls only tell it that
				// images changed.
				if (gridAdapter == null) {
					gridAdapter = new ImageGridAdapter(this);
					imageGrid.setAdapter(gridAdapter);
				} else {
					gridAdapter.notifyDataSetChanged();
				}
				// With images present the add placeholder is hidden; the edit button icon also
				// switches between the two states.
				addImageLayout.setVisibility(View.GONE);
				editButton.setImageResource(R.drawable.ic_unlock);
			} else {
				if (gridAdapter != null) {
					gridAdapter.notifyDataSetChanged();
				}
				// An empty folder shows the add placeholder; notifying an existing adapter clears
				// any cells left from before.
				addImageLayout.setVisibility(View.VISIBLE);
				editButton.setImageResource(R.drawable.ic_lock);
			}
		}

		/**
		 * True means the next press of the edit button enters edit mode; onClick flips it each
		 * time.
		 */
		private boolean editEnabled = true;

		/**
		 * Shows the folder name or the number of selected items as title
		 */
		private void updateTitle() {
			// The plain folder name shows only when nothing is selected outside edit mode; in edit
			// mode even zero selected shows the count text.
			if (selectedImages.size() <= 0 && !inEditMode) {
				setTitle(folderName);
				titleView.setText(folderName);
			} else {
				titleView.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
				setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
			}
		}

		public void addFromPhoneImageClicked(View v) {
			// Both flags are cleared so that leaving for the picker neither finishes this screen
			// nor counts as a completed login.
			finishOnPause = false;
			loginChecked = false;
			Intent i = new Intent(ImageChildListHiddenActivity.this,
					ImageListActivity.class);
			// The picker gets this folder's name so the images it locks land in this folder;
			// onStart reloads them on return.
			i.putExtra("folder", folderName);
			startActivityForResult(i, 0);

		}

		public void addFromCamreaImageClicked(View v) {
			finishOnPause = false;
			Intent i = new Intent(ImageChildListHiddenActivity.this,
					CameraPreviewActivity.class);
			// Unlike the phone picker, this path sets ignorePauseLock instead of clearing
			// loginChecked before the camera opens.
			ignorePauseLock = true;
			i.putExtra("outputFolder", folderName);
			startActivityForResult(i, 0);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// A child screen that closed with 1234 makes this one pass 1234 up and close too, the
			// same code onPause uses.
			if (resultCode == 1234) {
				setResult(1234, new Intent());
				finish();
			}
		}

		@Override
		public void onBackPressed() {
			// ignorePauseLock is set so the pause caused by finishing is not treated as the app
			// going to the background.
			finish();
			ignorePauseLock = true;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				ignorePauseLock = true;
				break;

			case R.id.ibtnEdit:
				// Entering edit mode swaps the bottom toolbars, turns the edit icon into a close
				// icon and shows the selection count.
				if (editEnabled) {
					inEditMode = true;
					normalLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
					editButton.setImageResource(R.drawable.close);
					editEnabled = false;
					titleView.setText(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
				} else {
					// Leaving edit mode clears the selected flag on every image and removes each
					// from selectedImages before the grid redraws.
					inEditMode = false;
					normalLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
					setTitle(folderName);
					titleView.setText(folderName);
					for (ImageItem item : images) {
						item.setSelected(false);
						selectedImages.remove(item);
					}
					editButton.setImageResource(R.drawable.edit);
					editEnabled = true;
				}
				// refreshGrid redraws cells so ticks appear or vanish for the new mode, then the
				// title is recomputed.
				refreshGrid();
				updateTitle();
				break;

			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.imagechildlist_hidden_activity);

			// Order matters: views must exist before initData fills them, and the ad object must
			// exist before it is requested.
			findViews();
			setupInterstitialAd(this);
			requestInterstitialAd();
			initData();
			setListeners();
			// passwordType is read here, before onStart runs the query that filters on it.
			loadPasswordType();
			// The add placeholder's icon is tinted with the theme accent color at runtime instead
			// of using a fixed drawable.
			addImageSymbolButton.setBackgroundDrawable(DrawableTinter.getTintedDrawable(this, R.drawable.from_phone_msg, ThemeColors.getAccentColor(this)));
		}

		@Override
		public void onPause() {
			super.onPause();

			// Dismissing and nulling the dialog here is why every task checks progressDialog for
			// null before using it.
			if (progressDialog != null)
				progressDialog.dismiss();
			progressDialog = null;
			if (finishOnPause) {
				setResult(1234, new Intent());
				finish();
			}
			// Reset after every pause so only the next pause started by a path that clears it is
			// spared.
			finishOnPause = true;
			ignorePauseLock = false;
		}

		int passwordType;

		private void loadPasswordType() {

			// Defaults to 0 when no type was stored; the value is used as the TAG filter in
			// loadImagesFromDb.
			passwordType = PrefsStore.getInstance(this).getInt(
					"check_password_type", 0);
		}

		@Override
		protected void onStart() {
			super.onStart();
			// The activity is about to become visible.
			finishOnPause = true;
			// Reloading on every start means images added, moved or unlocked from other screens
			// show as soon as this one is visible again.
			loadImagesFromDb();
			refreshGrid();
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			// The activity is no longer visible (it is now "stopped")
			imageLoader.stop();
		}
		/**
		 * Array copy of folderList made when the move dialog opens; row labels read it by position
		 * while the move itself uses the same position in folderNames.
		 */
		private CharSequence[] moveTargetNames;

		public void backButClick(View v) {
			ignorePauseLock = true;
			finish();
		}

		/**
		 * This method opens a list dialog to select folder to which images have
		 * to be moved
		 */
		public void moveButtonClick(View v) {
			// An empty selection only shows a hint and no dialog opens.
			if (selectedImages.size() == 0) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.select_images_to_move),
						Toast.LENGTH_SHORT).show();
			} else {

				moveTargetNames = folderList
						.toArray(new CharSequence[folderList.size()]);
				// When this was the only folder there is no target, so a hint replaces the dialog.
				if (moveTargetNames.length == 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_other_folder_to_move),
							Toast.LENGTH_SHORT).show();
				} else {
					moveDialog = new Dialog(this, R.style.dialog);
					moveDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					moveDialog.setContentView(R.layout.move_folder_custom_dialog);
					ListView listView = (ListView) moveDialog.findViewById(R.id.lvAddFolder);
					// The adapter gets the live selectedImages list, so the move acts on whatever
					// is selected when a folder is tapped.
					listView.setAdapter(new MoveFolderAdapter(folderList,
							selectedImages));
					moveDialog.show();
				}
			}
		}

		Dialog moveDialog;

		class MoveFolderAdapter extends ArrayAdapter<String> {
			ArrayList<String> folderNames;
			ArrayList<ImageItem> imagesToMove;

			public MoveFolderAdapter(ArrayList<String> foldersList,
					ArrayList<ImageItem> imageList) {
				// The layout id passed here is not what the rows use, since getView inflates
				// row_spn itself.
				super(ImageChildListHiddenActivity.this, R.layout.move_folder_custom_dialog,
						foldersList);
				folderNames = foldersList;
				imagesToMove = imageList;
			}

			private View inflateRow(ViewGroup parent) {
				return getLayoutInflater().inflate(R.layout.row_spn, parent, false);
			}

			/**
			 * Sets the folder label for a row and attaches the click that starts moving the
			 * selection into folderNames at this position.
			 */
			private void bindRow(final int position, View row) {
				com.rey.material.widget.TextView label = (com.rey.material.widget.TextView) row
						.findViewById(R.id.row_spn_tv);
				label.setText(moveTargetNames[position]);
				label.setTextColor(Color.BLACK);
				label.setOnClickListener(new View.OnClickListener() {
					ImageItem selectedItem;

					@Override
					public void onClick(View clickedView) {
						// The picker closes before the progress dialog opens, and the file work
						// runs on a new thread to keep it off the UI thread.
						moveDialog.dismiss();
						progressDialog = new ProgressDialog(
								ImageChildListHiddenActivity.this, R.style.dialog);
						progressDialog
								.requestWindowFeature(Window.FEATURE_NO_TITLE);
						progressDialog.show();

						progressDialog.setContentView(R.layout.progress_dialog);
						TextView messageView = (TextView) progressDialog
								.findViewById(R.id.tvPdMessage);

						progressView = (ProgressView) progressDialog
								.findViewById(R.id.progress_wheel);
						progressView.start();
						messageView.setText("Move Images");
						progressDialog.setCancelable(false);
						progressDialog.setProgress(0);
						// The loop runs on this plain thread; the UI updates are handed back
						// through runOnUiThread.
						new Thread(new Runnable() {
							File f;

							@Override
							public void run() {
								// The inner loop copies every item of the list for each outer
								// item. A row gets its folder column changed only after its
								// copy succeeds.
								for (ImageItem i : imagesToMove) {
									selectedItem = i;
									for (int j = 0; j < imagesToMove.size(); j++) {

										try {
											// The target keeps the file name but swaps its parent
											// folder: a file at root/Holiday/abc becomes
											// root/Work/abc when Work is chosen.
											f = new File(imagesToMove.get(j)
													.getFolder());
											fileCopier.copyFile(
													f.getAbsolutePath(),
													new File(
															f.getParentFile()
																	.getParentFile(),
															folderNames
																	.get(position)
																	+ File.separator
																	+ f.getName())
															.getAbsolutePath());
											// The stored path of the row is updated with the new
											// location, passed first, and the old location, passed
											// second.
											database
													.updateThumbnailPath(
															new File(
																	f.getParentFile()
																			.getParentFile(),
																	folderNames
																			.get(position)
																			+ File.separator
																			+ f.getName())
																	.getAbsolutePath(),
															f.getAbsolutePath(),
															"lockedfiles");
											// Setting the row's filepath to the target folder name
											// makes it match the target folder's query, so it
											// drops out of this grid on reload.
											database.updateFilePathById(
													folderNames.get(position),
													imagesToMove.get(j).getThumbnailPath(),
													"lockedfiles");
										} catch (IOException e) {

											e.printStackTrace();
										}
									}
								}
								// Selection is cleared and data reloaded on the UI thread, since
								// views and the adapter may only be touched there.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										selectedImages.clear();
										loadImagesFromDb();
										refreshGrid();
										updateTitle();
										// The dialog may already be gone if the screen paused
										// during the move.
										if (progressDialog != null)
											progressDialog.dismiss();
									}
								});
							}
						}).start();
					}
				});
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and only re-bound, so each row's label and click target
				// always follow its current position.
				View row = convertView;

				if (row == null) {
					row = inflateRow(parent);
				}

				bindRow(position, row);
				return row;
			}
		}

		/**
		 * Click Method Of Select All Image Button
		 */
		public void selectAllClicked(View v) {
			ImageButton sButton = (ImageButton) v;
			// The button's tag text must parse as an integer; 1 means the next press selects all,
			// and this method stores 2 or 1 afterwards.
			if (Integer.parseInt(sButton.getTag().toString()) == 1) {
				// The list is cleared before adding so items already selected are not added twice.
				selectedImages.clear();
				for (ImageItem item : images) {
					item.setSelected(true);
					selectedImages.add(item);
				}
				sButton.setTag(2);
				sButton.setImageResource(R.drawable.unselect_all);
			} else {
				// Deselecting walks images rather than clearing the list, removing each item and
				// resetting its flag.
				for (ImageItem item : images) {
					item.setSelected(false);
					selectedImages.remove(item);
				}
				sButton.setTag(1);
				sButton.setImageResource(R.drawable.select_all);
			}
			refreshGrid();
			updateTitle();
		}

		public void imageUnLockButtonClick(View v) {

			confirmUnlock();
		}

		public void deleteClick(View v) {

			confirmDelete();
		}

		@Override
		public void onComplete(com.rey.material.demo.RippleView pRippleView) {
			// The ripple on the add placeholder finishes before the phone picker opens; other
			// views are ignored.
			switch (pRippleView.getId()) {
	        case R.id.rlAddImg:
	        	addFromPhoneImageClicked(null);
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			// The waiting dialog is closed first, and the ad is shown only if it really finished
			// loading.
			loadingDialog.dismiss();
			if (facebookAd != null && facebookAd.isAdLoaded())
				facebookAd.show();
		}

		@Override
		public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
			// On a load error the waiting dialog is still closed so the screen does not stay
			// blocked.
			loadingDialog.dismiss();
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
			// Closing the waiting dialog here as well covers the case where it is still up when
			// the ad goes away.
			loadingDialog.dismiss();
		}

		@SuppressLint("NewApi")
		@Override
		public void onPointerCaptureChanged(boolean hasCapture) {
		}
}
