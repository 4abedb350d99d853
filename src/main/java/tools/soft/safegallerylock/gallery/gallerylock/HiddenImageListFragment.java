/*
 * Shows the hidden image folders as a grid, built from rows of the lockedfiles table whose type is
 * image and whose TAG matches the stored password type. loadFolders groups those rows by their
 * name column into Album objects and fills the shared lists folders, folderNames and imagePaths.
 * refreshFolders then binds these lists to the grid through FolderAdapter and writes the image
 * count into MainActivity. A tap opens the folder's child activity; a long press opens a menu
 * whose choices go through showFolderAction to confirm rename, unlock or delete. Unlock and delete
 * run as AsyncTasks that show a progress dialog, copy or remove files and rows, then queue
 * FolderLoadTask, which reloads the grid on the main thread. onCreateView must load the password
 * type and bind the views before setupViews and setupListeners run, because both use them.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.AppConstants;
import tools.soft.safegallerylock.gallery.util.DrawableTinter;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.image.imagelocker.ImageChildListHiddenActivity;
import tools.soft.safegallerylock.gallery.image.model.Album;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;

public class HiddenImageListFragment extends Fragment {
	final String TAG = "ImageListHiddenActivity";
	GridView folderGrid;
	FolderAdapter folderAdapter;
	LockedFilesDb database;
	FileUtils fileCopier;
	private com.rey.material.app.SimpleDialog.Builder dialog;
	DisplayImageOptions displayOptions;
	/**
	 * Shared singleton loader from Universal Image Loader; each folder cell draws its thumbnail
	 * through it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageItem currentImage;
	private LinearLayout addFolderLayout;
	private ProgressDialog progressDialog;
	ProgressView progressView;
	/**
	 * Kept in step with folderNames: loadFolders adds to both lists together, so
	 * folderNames.get(i) is always the name of folders.get(i).
	 */
	ArrayList<Album> folders = new ArrayList<Album>();
	/**
	 * Static, so all instances share them; setupViews replaces both lists each time a view is
	 * created. imagePaths gets one entry per loaded image row, and its size is the count shown in
	 * MainActivity.
	 */
	static ArrayList<String> imagePaths, folderNames;
	/**
	 * Bound to the thread that builds the fragment; it posts the 100 ms delayed hide of a cell's
	 * press overlay.
	 */
	Handler handler = new Handler();
	private int columns, columnWidth, spacing, passwordType;
	private DisplayMetrics metrics;
	private TextView addFolderText;
	private MainActivity mainActivity;

	/**
	 * Each new instance calls stop on the shared image loader before any view exists.
	 */
	public HiddenImageListFragment(){
		imageLoader.stop();
	}

	// Delete Confirmation Dialog
	private void showFolderAction(final String action, final Album album) {
		if (action.equals("Delete") == true) {
			com.rey.material.app.SimpleDialog.Builder deleteDialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
					// Work starts only on the positive button. The task gets the album's live item
					// list and its name, which it uses as the key for removing rows.
					new DeleteFolderTask(album.getItems(), album.getName()).execute();
					super.onPositiveActionClicked(dialogFragment);
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
					super.onNegativeActionClicked(dialogFragment);
				}
			};

			deleteDialog
			.message(getResources().getString(R.string.are_you_sure_u_want_to_delete) + " "+album.getName()+" "+getResources().getString(R.string.folder))
			.positiveAction(getResources().getString(R.string.delete))
			.negativeAction(getResources().getString(R.string.cancel));

			// All three confirmation dialogs are shown under the same fragment tag "a".
			com.rey.material.app.DialogFragment.newInstance(deleteDialog).show(getFragmentManager(), "a");
		}else if (action.equals("Rename") == true) {

			dialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				protected void onBuildDone(com.rey.material.app.Dialog dialogParams) {
					// Makes the rename dialog as wide as its parent so the text field has room.
					dialogParams.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {

					// The field comes from layout_dialog_custom, which is set as the content view
					// in the builder chain below.
					EditText textPass = (EditText) dialogFragment.getDialog().findViewById(
							R.id.custom_et_password);

					String newName = textPass.getText().toString();

					// Input made only of spaces counts as empty. In that branch the super call at
					// the end of the else block is never reached.
					if (textPass.getText().toString().trim().length() <= 0) {
						Toast.makeText(HiddenImageListFragment.this.getActivity(),
								HiddenImageListFragment.this.getResources().getString(R.string.enter_folder_name),
								Toast.LENGTH_SHORT).show();

					}else {

						// This compares the raw input, not the trimmed one, so "Trip " does not
						// match a folder named "Trip".
						if(newName.equals(album.getName())){

							Toast.makeText(HiddenImageListFragment.this.getActivity(),HiddenImageListFragment.this.getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();

						}else{
							if (newName.length() != 0) {
								// The folder name column, the thumbnail paths and the directory
								// are only renamed when no other loaded folder already has the
								// trimmed name.
								if (!folderNames.contains(newName.trim())) {
									// Renames the folder name column in lockedfiles from the old
									// name to the new one, before the per-file paths are
									// rewritten.
									database.updateFilePathByPath(newName, album.getName(), "lockedfiles");

								for (int i = 0; i < album.getItems().size(); i++) {

									File oldFile = new File(album.getItems().get(i).getFolder());
									// Goes up from the file to its album directory and then to the
									// Images directory, then down under the new name. For example,
									// .../.GalleryLocker/Images/Old/a.jpg becomes
									// .../.GalleryLocker/Images/New/a.jpg.
									File newFile = new File(oldFile.getParentFile().getParentFile(), newName + File.separator + oldFile.getName());
									// Replaces the stored old absolute path with the new one, one
									// row at a time, for each item of the album.
									database.updateThumbnailPath(newFile.getAbsolutePath(),oldFile.getAbsolutePath(), "lockedfiles");
								}


								// The directory rename uses the external storage root, while the
								// row updates above derive their paths from each item's stored
								// folder path.
								File oldName = new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Images/" + album.getName());
								File newName1 = new File(Environment.getExternalStorageDirectory() + "/.GalleryLocker/Images/" + newName);
								oldName.renameTo(newName1);
								}

							}
							// The grid reloads whether or not the name was accepted, so the cells
							// reflect whatever the table now holds.
							new FolderLoadTask().execute();

							for (int i = 0; i < album.getItems().size(); i++) {

								if(newName.equals(album.getName())){

									Toast.makeText(HiddenImageListFragment.this.getActivity(),HiddenImageListFragment.this.getString(R.string.folder_already_exists), Toast.LENGTH_SHORT).show();

								}
							}
						}
						super.onPositiveActionClicked(dialogFragment);
					}
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
					super.onNegativeActionClicked(dialogFragment);
				}
			};

			dialog.title(getResources().getString(R.string.rename_folder))
			.positiveAction(getResources().getString(R.string.rename))
			.negativeAction(getResources().getString(R.string.cancel))
			.contentView(R.layout.layout_dialog_custom);

			com.rey.material.app.DialogFragment.newInstance(dialog).show(getFragmentManager(), "a");

		}


		// This check stands outside the Delete/Rename chain, but the strings are distinct, so only
		// one branch can match.
		if(action.equals("UnLock Folder") == true){

			dialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
					// The unlock copies and row removals run off the main thread; the dialog
					// closes right away through the super call.
					new UnlockFolderTask(album.getItems()).execute();
					super.onPositiveActionClicked(dialogFragment);

				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
					super.onNegativeActionClicked(dialogFragment);
				}
			};

			dialog.message(getResources().getString(R.string.are_you_sure_u_want_to_unlock_folder) + " "+album.getName()+" ?")
			.positiveAction(getResources().getString(R.string.unlock))
			.negativeAction(getResources().getString(R.string.cancel));

			com.rey.material.app.DialogFragment.newInstance(dialog).show(getFragmentManager(), "a");
		}
	}


	/**
	 * UI Control Listeners
	 */

	private void setupListeners() {

		// Tapping a cell opens the folder; pressing and holding opens the rename, unlock and
		// delete menu.
		folderGrid.setOnItemClickListener(new FolderClickListener());

		folderGrid.setOnItemLongClickListener(new FolderLongClickListener());

		// The add symbol is drawn as a gray-tinted copy of ic_add, set as the view's background.
		rootView.findViewById(R.id.btnAddImgSymbol).setBackgroundDrawable(DrawableTinter.getTintedDrawable(getActivity(), R.drawable.ic_add, getResources().getColor(R.color.gray_300)));

		// Password type 1 swaps in different wording for the empty-state prompt; every other type
		// keeps the layout's text.
		if(passwordType == 1){
			addFolderText.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_images));
		}
	}



	View rootView;
	/**
	 * Load folders on the main thread, where the grid reads the lists
	 */

	private void loadFolders() {
		// All three lists are emptied first, so repeated loads rebuild them rather than adding
		// duplicates.
		imagePaths.clear();
		folderNames.clear();
		folders.clear();
		SQLiteDatabase db = database.helper.getReadableDatabase();

		try {
			// The value of passwordType is compared with the TAG column as quoted text, so each
			// password type sees only its own rows.
			final Cursor getFolderNames = db.rawQuery("select * from lockedfiles where type='image' AND  TAG = '" + passwordType + "'", null);

			if (getFolderNames.getCount() > 0) {
				getFolderNames.moveToFirst();

				do {
					// Columns are read by position: 0 thumbnail path, 1 name (the folder key), 2
					// path, 3 folder (the file location used for display and deletion), 4 index.
					currentImage = new ImageItem();
					currentImage.setThumbnailPath(getFolderNames.getString(0));
					currentImage.setName(getFolderNames.getString(1));
					currentImage.setPath(getFolderNames.getString(2));
					currentImage.setFolder(getFolderNames.getString(3));
					currentImage.setIndex(getFolderNames.getInt(4));
					// A row with an empty path column is skipped entirely. It adds no image, no
					// folder name and no album.
					if (!TextUtils.isEmpty(getFolderNames.getString(2))) {
						imagePaths.add(getFolderNames.getString(2));

						// Rows are grouped by the name column. For example, rows named Trip, Trip,
						// Home give folderNames [Trip, Home], with two items in folders[0] and one
						// in folders[1].
						if (folderNames.contains(getFolderNames.getString(1))) {
							folders.get(folderNames.indexOf(getFolderNames.getString(1)))
							.getItems().add(currentImage);
						} else {
							folderNames.add(getFolderNames.getString(1));

							Album folderImages = new Album();
							folderImages.setName(getFolderNames.getString(1));
							ArrayList<ImageItem> items = new ArrayList<ImageItem>();
							if (!TextUtils.isEmpty(getFolderNames.getString(2))) {
								items.add(currentImage);
							}

							folderImages.setItems(items);
							folders.add(folderImages);
						}
					}


				} while (getFolderNames.moveToNext());

			}
			getFolderNames.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Refresh grid view after loaded(Images / Folders)
	 */

	private void refreshFolders() {
		// The adapter is created on the first non-empty load and only notified afterwards, so the
		// grid keeps a single adapter bound to the folders list.
		if (folderGrid != null && folders != null && folders.size() > 0) {


			if (folderAdapter == null) {
				folderAdapter = new FolderAdapter(getActivity());
				folderGrid.setAdapter(folderAdapter);
			} else {
				folderAdapter.notifyDataSetChanged();
			}
			addFolderLayout.setVisibility(View.GONE);
		} else {
			// With no folders, the existing adapter is still notified so the grid clears its
			// cells.
			if (folderAdapter != null) {
				folderAdapter.notifyDataSetChanged();
			}
			if (addFolderLayout != null) {
				addFolderLayout.setVisibility(View.GONE);

			}
		}
		// Shows the total number of loaded images across all folders through MainActivity's static
		// count view, not the number of folders.
		MainActivity.imageCountView.setText(String.valueOf(imagePaths.size()));
	}



	//Adapter class for custom view for folders
	class FolderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FolderAdapter(Activity context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The cell count is read live from folders, so a notify after loadFolders is enough to
			// redraw the grid.
			return folders.size();
		}

		@Override
		public Object getItem(int i) {

			return folders.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every item reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			final ViewHolder holder;
			// New cells are inflated once and keep their ViewHolder in the view tag, so recycled
			// cells skip the findViewById lookups.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.imagelist_folder_items, null);

				holder.overallParent = (RelativeLayout) view.findViewById(R.id.overall_relative_parent);
				holder.imageParent = (RelativeLayout) view.findViewById(R.id.image_relative_parent);
				holder.thumbnail = (ImageView) view.findViewById(R.id.imageview1);
				holder.folderName = (TextView) view.findViewById(R.id.folderNameDisplay);
				holder.folderCount = (TextView) view.findViewById(R.id.folderImageSize);
				holder.overlay = (RelativeLayout) view.findViewById(R.id.overall_relative_parent_overlay);

				view.setTag(holder);

			} else {

				holder = (ViewHolder) view.getTag();
			}

			final Album album = folders.get(position);

			if (folders.size() > 0) {

				holder.folderName.setText(String.valueOf(album.getName()));
				holder.folderCount.setText(String.valueOf(album.getItems().size()));


				if (album.getItems().size() > 0) {
					imageLoader.displayImage("file://" + album.getItems().get(0).getFolder(),
							holder.thumbnail, displayOptions);
				}else{
					// An album with no items has its rows removed by name through
					// DeleteImagesTask, which then reloads the grid.
					new DeleteImagesTask(album.getItems(), album.getName()).execute();
				}


				holder.folderName.setSelected(true);

				holder.overlay.setVisibility(View.GONE);
				final ViewHolder finalHolder = holder;
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							// On press, a highlight overlay shows and is hidden again 100 ms later
							// through the handler.
							finalHolder.overlay.setVisibility(View.VISIBLE);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finalHolder.overlay.setVisibility(View.GONE);

								}
							}, 100);
						case MotionEvent.ACTION_UP:
							break;
						}
						// Returning false leaves the touch unconsumed, so the grid still delivers
						// click and long-click events for the cell.
						return false;
					}
				});

			}

			return view;
		}

		private class ViewHolder {
			RelativeLayout overallParent, overlay, imageParent;
			ImageView thumbnail;
			TextView folderName;
			TextView folderCount;
		}
	}



	//List Item Click Event(To view images)

	class FolderClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

			// The guard stops a tap from indexing an empty list while the grid is still showing
			// older cells.
			if (folders.size() > 0) {

				Album album = folders.get(i);
				Intent intent = new Intent(getActivity(), ImageChildListHiddenActivity.class);
				intent.putExtra(AppConstants.defaultText, "MAIN");
				intent.putExtra("foldername", album.getName());
				// The child activity receives every folder name, plus the tapped folder's name
				// under "foldername".
				intent.putStringArrayListExtra("allfolders", folderNames);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0. When the fragment comes back to the front, onResume reloads the
				// folders.
				startActivityForResult(intent, 0);
			}

		}

	}



	class FolderLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i,
				long l) {

			final Album album = folders.get(i);

			final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
			// requestFeature must run before setContentView, because a window's features cannot
			// change once content is added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_long_click_custom_dialog);
			dialog.show();

			com.rey.material.widget.TextView unlockText = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvUnloclFolder);
			com.rey.material.widget.TextView renameText = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvRename);
			com.rey.material.widget.TextView deleteText = (com.rey.material.widget.TextView) dialog.findViewById(R.id.tvDelete);

			renameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFolderAction("Rename", album);
					dialog.dismiss();
				}
			});


			unlockText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFolderAction("UnLock Folder", album);
					dialog.dismiss();
				}
			});


			deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFolderAction("Delete", album);
					dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	}

	/**
	 * Unlocks all images of a folder
	 */

	class UnlockFolderTask extends AsyncTask<Void, String, Void> {

		private ArrayList<ImageItem> images;
		/**
		 * Starts at 1, so the progress text reads 1 of N through N of N.
		 */
		private int index;
		private File destDir;

		public UnlockFolderTask(ArrayList<ImageItem> finalImages) {
			index = 1;
			images = finalImages;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Start the progress dialog
			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			// The content view is set after show, which replaces the default progress layout with
			// the custom one holding the wheel and message.
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView message = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressView = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);

			progressView.start();
			message.setText(getActivity().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... v) {
			// Restore image by copy image from locked folder to unlocked folder 
			// by creating folder and also delete from database

			for (ImageItem media : images) {
				// With three images, the format arguments run (1,3), (2,3) and (3,3), each
				// published to onProgressUpdate on the main thread.
				String message = String.format(mainActivity.getString(R.string.unlocking_items),
						index++, images.size());
				publishProgress(message);

				// The row is removed once the copy is done. If the copy throws IOException, the
				// error is only logged and the row stays.

				new File(PathUtils.findRootContaining(media.getThumbnailPath())+"/"+"GalleryLocker_UnLocked_Pic"+"/"+"Images"+"/"+media.getName()).mkdirs();

				// The scan directory is built from the root that PathUtils finds in the thumbnail
				// path, plus GalleryLocker_UnLocked_Pic/Images and the album name; the mkdirs call
				// before this creates it.
				destDir = new File(PathUtils.findRootContaining(media.getThumbnailPath())+"/"+"GalleryLocker_UnLocked_Pic"+"/"+"Images"+"/"+media.getName());

				try {

					File sourceLocation = new File(media.getFolder());



					// The copy target uses the external storage root, with the album name as
					// subfolder and the path column plus ".jpg" as the file name.
					File targetLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"."+"/"+"GalleryLocker_UnLocked_Pic"+"/"+"/"+"Images"+"/"+File.separator+media.getName()+File.separator+media.getPath()+".jpg");
					fileCopier.copyFile(sourceLocation.getAbsolutePath(),  targetLocation.getAbsolutePath());
					database.deleteById("lockedfiles", media.getThumbnailPath());


				} catch (IOException e) {

					e.printStackTrace();
				}

				// Asks the media scanner to index the unlock directory so gallery apps can see it;
				// the completion callback does nothing.
				MediaScannerConnection.scanFile(mainActivity, new String[] { destDir
						.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});


			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			// progressDialog is nulled in onDestroy, so updates that arrive after the fragment is
			// destroyed are skipped.
			if (progressDialog != null)
				progressDialog.setMessage(message[0]);
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			//End the progress dialog and reload the folders
			if (progressDialog != null)
				progressDialog.dismiss();

			Toast.makeText(mainActivity, mainActivity.getString(R.string.successfully_unlocked),
					Toast.LENGTH_SHORT).show();

			// The reload is only queued here; the notify below runs first, on the lists as they
			// were before the reload.
			new FolderLoadTask().execute();
			folderAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * Deletes a folder and all of its images
	 */

	class DeleteFolderTask extends AsyncTask<Void, String, Void> {

		private ArrayList<ImageItem> images;
		/**
		 * Starts at 1 for the 1 of N progress messages.
		 */
		private int counter = 1;
		private String folderName;

		public DeleteFolderTask(ArrayList<ImageItem> finalImages, String folderName1) {
			images = finalImages;
			folderName = folderName1;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Start the progress dialog
			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			TextView message = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
			progressView = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);

			progressView.start();
			message.setText(getActivity().getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected Void doInBackground(Void... v) {


			// All rows with this folder name are removed first, before any file is deleted.
			database.deleteByPath("lockedfiles", folderName);


			// delete the image files of the folder
			for (ImageItem media : images) {
				String message = String.format(
						mainActivity.getString(R.string.deleting_items),
						counter++, images.size());
				publishProgress(message);

				// Each image is removed by the path in its folder column.
				fileCopier.deleteFile(media.getFolder());

			}

			// File.delete only removes an empty directory, so it succeeds only if every image file
			// above was deleted.
			File folderDir = new File(Environment.getExternalStorageDirectory()+"/.GalleryLocker/Images/"+folderName);
			folderDir.delete();


			return null;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			if (progressDialog != null)
				progressDialog.setMessage(message[0]);

		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			//End the progress dialog and reload the folders
			if (progressDialog != null)
				progressDialog.dismiss();

			Toast.makeText(mainActivity, mainActivity.getString(R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();
			new FolderLoadTask().execute();
			folderAdapter.notifyDataSetChanged();

		}

	}


	class DeleteImagesTask extends AsyncTask<Void, String, Void> {

		private ArrayList<ImageItem> images;
		/**
		 * Starts at 0, but no dialog is shown and onProgressUpdate is empty, so the messages are
		 * never displayed.
		 */
		private int counter = 0;
		private String folderName;

		public DeleteImagesTask(ArrayList<ImageItem> finalImages, String folderName1) {
			images = finalImages;
			folderName = folderName1;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... v) {


			// Removes the album's rows by name; the per-file deletes below use the item list
			// passed in.
			database.deleteByPath("lockedfiles", folderName);

			// delete the image files of the folder
			for (ImageItem media : images) {
				String message = String.format(
						mainActivity.getString(R.string.deleting_items),
						counter++, images.size());
				publishProgress(message);
				// Uses the alternate base path, whereas DeleteFolderTask uses findRootContaining.
				fileCopier.deleteFile(PathUtils.findRootWithLocker(media.getThumbnailPath())+"/."+"GalleryLocker"+"/"+"Images"+"/"+media.getName()+"/"+media.getThumbnailPath());

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... message) {
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			new FolderLoadTask().execute();
			folderAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Load folders and images Async Task 
	 */
	class FolderLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... v) {
			// No background work happens; all loading is done in onPostExecute.
			return null;
		}


		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// loadFolders and refreshFolders run on the main thread, where the grid reads these
			// lists. Because execute uses AsyncTask's default serial executor, this reload runs
			// after earlier queued tasks finish.
			loadFolders();
			// Refresh folders
			refreshFolders();

		}



	}



	/**
	 * Creates a new instance of this fragment
	 * @return the new fragment
	 */
	public static HiddenImageListFragment newInstance() {
		// Takes no arguments, so the fragment reads all its settings, such as the password type,
		// when its view is created.
		return new HiddenImageListFragment();
	}





	/**
	 * All Views Binding in this method
	 */
	private void bindViews() {
		folderGrid = (GridView) rootView.findViewById(R.id.imageGrid);
		addFolderLayout = (LinearLayout) rootView.findViewById(R.id.llAddFolder);
		addFolderText = (TextView) rootView.findViewById(R.id.tvAddImageFolder);
	}

	/**
	 * Creates the helpers and sizes the grid columns from the screen width
	 */
	private void setupViews() {
		// Placeholder builder; showFolderAction replaces it before any rename or unlock dialog is
		// shown.
		dialog = new com.rey.material.app.SimpleDialog.Builder();
		database = new LockedFilesDb(getActivity());
		mainActivity = (MainActivity) getActivity();
		fileCopier = new FileUtils();
		// Loading, empty and failed images all show ic_image. Bitmaps are cached in memory and on
		// disk, decoded at power-of-two sample sizes and stored as RGB_565 at two bytes per pixel.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_image).showImageForEmptyUri(R.drawable.ic_image)
				.showImageOnFail(R.drawable.ic_image).cacheInMemory(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imagePaths = new ArrayList<String>();
		folderNames = new ArrayList<String>();

		// The density level chooses the cell width: level 1 gives half the screen width, level 2 a
		// third, level 3 a quarter.
		columns = MediaUtils.getDpiLevel(getActivity());

		metrics = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Example: a 1080 px wide screen at level 2 gives 360 px, then spacing 90, a column width
		// of 270 and a vertical spacing of 45. Any other level leaves columnWidth at 0, so the
		// spacing is 0 as well.
		if(columns == 1){

			columnWidth = metrics.widthPixels/2;

		}else if(columns == 2){

			columnWidth = metrics.widthPixels/3;

		}else if(columns == 3){

			columnWidth = metrics.widthPixels/4;

		}

		spacing = columnWidth/4;

		columnWidth = columnWidth - spacing;

		folderGrid.setColumnWidth(columnWidth);

		folderGrid.setVerticalSpacing(spacing/2);

		// Replaces the LockedFilesDb made above with a new instance, which is the one used from
		// here on.
		database = new LockedFilesDb(getActivity());


	}


	// Inflates the layout and sets up the folder grid
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
		// Must run before setupListeners, which checks the type, and before any load, whose query
		// filters on it.
		loadPasswordType();

		bindViews();
		setupViews();
		setupListeners();

		return rootView;
	}

	private void loadPasswordType(){

		// Defaults to 0 when no password type has been saved.
		passwordType = PrefsStore.getInstance(getActivity()).getInt("check_password_type", 0);

	}

	@Override
	public void onResume() {
		super.onResume();
		// We need to load the folders again
		new FolderLoadTask().execute();

		if (folderAdapter != null)
			folderAdapter.notifyDataSetChanged();

	}

	// Dismisses and clears the progress dialog
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Nulling the dialog makes the null checks in the tasks' onProgressUpdate and
		// onPostExecute skip a dialog that has already been dismissed.
		if(progressDialog!=null)
			progressDialog.dismiss();
		progressDialog = null;
	}

}
