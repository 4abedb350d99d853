/*
 * Shows the locked videos as a grid of folders and lets the user open, rename, unlock or delete a
 * folder. The folders come from rows in the "lockedfiles" table whose type is 'video' and whose
 * TAG equals the lock type read from preferences. FolderLoaderTask does nothing in the background:
 * its onPostExecute runs loadFoldersFromDb and then refreshFolderList on the main thread. A long
 * press opens a menu that passes an action string to onFolderAction, which shows a dialog and then
 * starts UnlockFolderTask, DeleteFolderTask or a rename, and each of these ends by starting
 * FolderLoaderTask again. The folders, folderNames and lockedPaths lists are shared by the loader,
 * the adapter and the listeners.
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
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.util.DrawableTinter;
import tools.soft.safegallerylock.gallery.util.FileUtils;
import tools.soft.safegallerylock.gallery.util.LockedFilesDb;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.util.PrefsStore;
import tools.soft.safegallerylock.gallery.util.ThumbnailLoader;
import tools.soft.safegallerylock.gallery.video.model.VideoFolder;
import tools.soft.safegallerylock.gallery.video.model.VideoItem;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;
import tools.soft.safegallerylock.gallery.video.videolocker.VideoChildListHiddenActivity;

public class VideoFolderFragment extends Fragment {

	final String tag = "VideoFragment";
	/**
	 * Static, so every instance shares it; initComponents replaces it with a new list each time a
	 * view is created. Holds one entry per locked video, and its size is shown as the video count.
	 */
	static ArrayList<String> lockedPaths;
	/**
	 * Static and index-aligned with folders; it is also passed whole to the child activity as
	 * "allfolders".
	 */
	static ArrayList<String> folderNames;
    View rootView;
    private MainActivity mainActivity;
	ArrayList<VideoFolder> folders = new ArrayList<>();
	ThumbnailLoader imageLoader;
	FileUtils fileManager;
	/**
	 * Set in initComponents and reused by the adapter for every cell's width and height.
	 */
	private int columnWidth;
	FolderGridAdapter adapter;
	GridView folderGrid;
    LockedFilesDb database;
	private DisplayMetrics metrics;
	private int columnCount;
	/**
	 * Created in the constructor, so it is bound to the thread that creates the fragment; the
	 * touch overlay uses it to hide itself after a delay.
	 */
	private Handler handler;
	private int columnSpacing;
	/**
	 * Shared by UnlockFolderTask and DeleteFolderTask, each of which replaces it in onPreExecute;
	 * onDestroy dismisses it.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout addFolderLayout;
	private TextView addFolderText;
	ProgressView progressView;
	/**
	 * 1 and 0 choose the empty-state text, and the value filters rows by TAG in loadFoldersFromDb.
	 */
	private int lockType;
	private com.rey.material.app.SimpleDialog.Builder dialogBuilder;
    public VideoFolderFragment() {
	        handler = new Handler();

	    }
	
	/**
	 * The action must equal one of the three strings passed by FolderLongClickListener; any other
	 * string shows nothing.
	 */
	private void onFolderAction(final String action, final VideoFolder folder) {
		if (action.equals("Delete Folder")) {
			com.rey.material.app.SimpleDialog.Builder deleteDialog = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {

					// The task receives the folder's video list and name when the user confirms,
					// not when the dialog is built.
					new DeleteFolderTask(folder.getVideos(), folder.getName()).execute();
					super.onPositiveActionClicked(dialog);
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {

					super.onNegativeActionClicked(dialog);
				}

			};
			deleteDialog.message(
					getResources().getString(
							R.string.are_you_sure_u_want_to_delete)
							+ " "
							+ folder.getName()
							+ " "
							+ getResources().getString(
									R.string.folder))
					.positiveAction(getResources().getString(
									R.string.delete)).negativeAction(
							getResources().getString(
									R.string.cancel));
			// All three dialogs are shown under the same tag "a".
			com.rey.material.app.DialogFragment.newInstance(deleteDialog)
					.show(getFragmentManager(), "a");
		}
		else if (action.equals("Rename Folder")) {
			
			// The content view is layout_dialog_custom, whose EditText with id custom_et_password
			// supplies the new name.
			dialogBuilder = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				protected void onBuildDone(com.rey.material.app.Dialog dialogParams) {

					// Stretches the dialog to the full screen width while keeping its height to
					// its content.
					dialogParams.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {

					EditText editText = (EditText) dialog.getDialog().findViewById(R.id.custom_et_password);
					String newName = editText
							.getText()
							.toString();
					// A blank or whitespace-only name only shows a toast. super.onPositiveActionClicked is not reached,
					// so the dialog stays open.
					if (editText.getText().toString().trim().length() <= 0) {
						Toast.makeText(VideoFolderFragment.this.getActivity(), VideoFolderFragment.this.getResources().getString(
								R.string.enter_folder_name),
										Toast.LENGTH_SHORT).show();
					} else {
						// Renaming to the current name shows a toast, and the dialog still closes
						// through super.onPositiveActionClicked below.
						if (newName.equals(folder.getName())) {
							Toast.makeText(
									VideoFolderFragment.this.getActivity(),
									VideoFolderFragment.this.getString(R.string.folder_already_exists),
									Toast.LENGTH_SHORT)
									.show();
						} else if (newName.length() != 0) {
							// The existence check uses the trimmed name, but the database rows and
							// the directory use newName exactly as typed.
							if (!folderNames.contains(newName.trim())) {
								
								// The directory on disk is moved first, and the database rows are
								// rewritten only when that move succeeds.
								File oldDir=new File(Environment.getExternalStorageDirectory()+"/.GalleryLocker/Videos/"+folder.getName());
								// renameTo returns false on failure, and then no database row is
								// changed.
								if (oldDir.renameTo(new File(Environment.getExternalStorageDirectory()+"/.GalleryLocker/Videos/"+newName))) {
								// Passes the new name first and the old folder name second.
								database.updateFilePathByPath(newName, folder.getName(), "lockedfiles");
								
								for (int i = 0; i < folder.getVideos().size(); i++) {
								// getDuration holds the locked file's path here; the same value is
								// deleted by the delete tasks and copied by the unlock task.
								File file=new File(folder.getVideos().get(i).getDuration());
								// Swaps the old folder segment for the new one:
								// /sd/.GalleryLocker/Videos/Old/a.mp4 has
								// /sd/.GalleryLocker/Videos as its parent's parent, giving
								// /sd/.GalleryLocker/Videos/New/a.mp4.
								File newFile = new File(file.getParentFile().getParentFile(), newName
										+ File.separator
										+ file.getName());
								// The new path is passed first and the old path second.
								database.updateThumbnailPath(newFile.getAbsolutePath(), file.getAbsolutePath(),"lockedfiles");
								}
								}
								// The reload runs whether or not the directory move succeeded.
								new FolderLoaderTask().execute();
							}
							if (newName.equals(folder.getName())) {	
								Toast.makeText(VideoFolderFragment.this.getActivity(), VideoFolderFragment.this.getString(
										R.string.folder_already_exists),
										Toast.LENGTH_SHORT)
										.show();
							}
						}

						// Reached for both the same-name case and the rename case, so the dialog
						// closes after either.
						super.onPositiveActionClicked(dialog);
					}
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {

					super.onNegativeActionClicked(dialog);
				}

			};
			dialogBuilder.title(getResources().getString(R.string.rename_folder))
					.positiveAction(getResources().getString(R.string.rename))
					.negativeAction(getResources().getString(R.string.cancel))
					.contentView(R.layout.layout_dialog_custom);
			com.rey.material.app.DialogFragment.newInstance(dialogBuilder)
					.show(getFragmentManager(), "a");
		}
		
		else if (action.equals("UnLock Folder")) {
			dialogBuilder = new com.rey.material.app.SimpleDialog.Builder(R.style.SimpleDialogLight) {

				@Override
				public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialog) {

					// The unlock task receives the folder's video list; the folder name is not
					// passed.
					new UnlockFolderTask(folder.getVideos()).execute();
					super.onPositiveActionClicked(dialog);
				}

				@Override
				public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialog) {

					super.onNegativeActionClicked(dialog);
				}

			};
			dialogBuilder.message(
					getResources().getString(
							R.string.are_you_sure_u_want_to_unlock_folder)
							+ "  "
							+ folder.getName()
							+ " ?").positiveAction(
					getResources().getString(R.string.unlock)).negativeAction(
					getResources().getString(R.string.cancel));
			com.rey.material.app.DialogFragment.newInstance(dialogBuilder)
					.show(getFragmentManager(), "a");
		}
	
	}
	
    /**
     * Needs findViews to have run first, because it uses folderGrid and addFolderText.
     */
    private void setupViews() {
	        folderGrid.setOnItemClickListener(new FolderClickListener());
	        folderGrid.setOnItemLongClickListener(new FolderLongClickListener());
	       
			rootView.findViewById(R.id.btnAddImgSymbol).setBackgroundDrawable(DrawableTinter.getTintedDrawable(getActivity(),R.drawable.ic_add,getResources().getColor(R.color.gray_300)));
			// A lock type other than 0 or 1 leaves the text that the layout defines.
			if(lockType==1){
			addFolderText.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_fake_video));
			}else if(lockType==0){
				addFolderText.setText(getResources().getString(R.string.create_new_folder_lets_start_import_your_video));
			}
	    }
	
	/**
	 * Rebuilds lockedPaths, folderNames and folders from the database. This runs in
	 * FolderLoaderTask's onPostExecute, on the main thread where the grid reads them. folderNames
	 * and folders stay index-aligned, because each new name is appended to both lists together.
	 * lockedPaths gets one entry per row that has a non-empty column 2, so its size is the video
	 * count, not the folder count. If an exception is thrown, the stack trace is printed and the
	 * lists keep whatever rows were added before it.
	 */
	private void  loadFoldersFromDb() {
		
		lockedPaths.clear();
		folderNames.clear();
		folders.clear();
		// The database obtained here is closed at the end of each successful load, so every reload
		// reopens it through the helper.
		SQLiteDatabase readableDatabase = database.helper.getReadableDatabase();
		try {
			Cursor cursor = readableDatabase
					.rawQuery("select * from lockedfiles where type='video' AND  TAG = '"+lockType+"'", null);
			// The count check is needed because do/while reads a row before its first moveToNext;
			// on an empty result the cursor would sit before the first row.
			if (cursor.getCount() > 0) {						
				cursor.moveToFirst();
				do {	
					VideoItem videoItem = new VideoItem();
					videoItem.setPath(cursor.getString(0));
					videoItem.setTitle(cursor.getString(1));
					videoItem.setFolder(cursor.getString(2));
					videoItem.setDuration(cursor.getString(3));
					videoItem.setIndex(cursor.getInt(4));
					String fileName = cursor.getString(2);
					if (!TextUtils.isEmpty(fileName)) {
						lockedPaths.add(fileName);
						// Rows are grouped by column 1. For example, rows (A, x), (B, y), (A, z)
						// give folderNames [A, B], with two videos in folders[0] and one in
						// folders[1].
						if (folderNames
								.contains(cursor.getString(1))) {
							folders.get(
								folderNames
									.indexOf(cursor
											.getString(1)))
									.getVideos()
									.add(videoItem);

						} else {
							folderNames.add(cursor
									.getString(1));
							VideoFolder vfolder = new VideoFolder();
							vfolder.setName(cursor
									.getString(1));
							ArrayList<VideoItem> fileList = new ArrayList<VideoItem>();
							if (!TextUtils.isEmpty(cursor.getString(2))) {
								fileList.add(videoItem);
							}
							vfolder.setVideos(fileList);
							
							folders.add(vfolder);

						}
					} }
						while (cursor
								.moveToNext());	
			}
			cursor.close();
			readableDatabase.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
		
	}
	
	/**
	 * Shows the grid when folders is non-empty and the add-folder hint otherwise. The adapter is
	 * created once, on the first non-empty load, and later loads only notify it.
	 */
	private void refreshFolderList() {
		if (folderGrid != null && folders != null && folders.size() > 0) {
			if (adapter == null) {
				adapter = new FolderGridAdapter(getActivity());
				folderGrid.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			addFolderLayout.setVisibility(View.GONE);
		} else if (addFolderLayout != null) {
			// Notifying on an empty list lets the grid drop the cells it still shows.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			addFolderLayout.setVisibility(View.VISIBLE);
		}
		// The count shows videos, not folders, because lockedPaths gets one entry per video row.
		MainActivity.videoCountView
				.setText(String
						.valueOf(lockedPaths
								.size()));
	}
	
	private void loadLockType() {
		// Defaults to 0 when the preference has never been set.
		lockType = PrefsStore.getInstance(getActivity()).getInt(
				"check_password_type", 0);
	}
	

	public static VideoFolderFragment newInstance() {
        return new VideoFolderFragment();
    }
	
	/**
	 * Must run before initComponents, which sets the column width and spacing on folderGrid.
	 */
	private void findViews() {
		folderGrid = (GridView) rootView.findViewById(R.id.imageGrid);
		addFolderLayout = (LinearLayout) rootView.findViewById(R.id.llAddFolder);
		addFolderText = (TextView) rootView.findViewById(R.id.tvAddImageFolder);
	}
	
	/**
	 * Creates the helpers and fresh shared lists and sizes the grid. For example, with a width of
	 * 1080 px and a dpi level of 2, the width is 1080 / 3 = 360, the spacing is 90, the column
	 * width is 270 and the vertical spacing is 45. A level outside 1 to 3 leaves columnWidth at 0,
	 * so every size becomes 0.
	 */
	private void initComponents() {
		
		dialogBuilder=new com.rey.material.app.SimpleDialog.Builder();
		imageLoader = new ThumbnailLoader(getActivity());
		database = new LockedFilesDb(getActivity());
		fileManager = new FileUtils();
		// The cast requires the host activity to be a MainActivity; any other host throws
		// ClassCastException.
		mainActivity = (MainActivity) getActivity();
		lockedPaths = new ArrayList<String>();
		folderNames = new ArrayList<String>();
		columnCount=MediaUtils.getDpiLevel(getActivity());
		metrics = new DisplayMetrics();
		getActivity().getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);
		if (columnCount == 1) {
			columnWidth = metrics.widthPixels
					/ 2;
		} else if (columnCount == 2) {
			columnWidth = metrics.widthPixels
					/ 3;
		} else if (columnCount == 3) {
			columnWidth = metrics.widthPixels
					/ 4;
		}
		columnSpacing = columnWidth/4;
		columnWidth = columnWidth-columnSpacing;
		folderGrid.setColumnWidth(columnWidth);
		folderGrid.setVerticalSpacing(columnSpacing/2);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in order: the lock type is needed by setupViews, and the views are needed
        // by initComponents.
        rootView = inflater.inflate(R.layout.imagelist_hidden_activity, container, false);
        loadLockType();
		findViews();
	    initComponents();
	    setupViews();
        return rootView;
    }


	/**
	 * Copies each video out to an unlocked folder, deletes its row and asks the media scanner to
	 * index the result.
	 */
	class UnlockFolderTask extends AsyncTask<Void, String, Void> {

		/**
		 * Starts at 1, so the first progress message gets 1 together with items.size().
		 */
		private int unlockedCount = 1;
		private ArrayList<VideoItem> items;
		private File unlockedDir;
		public UnlockFolderTask(ArrayList<VideoItem> videos) {
			items = videos;
		}

		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			Toast.makeText(mainActivity,mainActivity.getString(
					R.string.successfully_unlocked),
					Toast.LENGTH_SHORT).show();
			// The loader task refreshes the grid in its own onPostExecute; the adapter exists here
			// because the long-pressed folder cell could only come from it.
			new FolderLoaderTask().execute();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (VideoItem videoItem : items) {
				publishProgress(String.format(
						mainActivity.getString(R.string.unlocking_items),
						unlockedCount++,
						items.size()));
			
				File sourceFile=new File(videoItem.getDuration());
				// The row is deleted once the copy is done. If the copy throws an IOException, the
				// stack trace is printed, the row stays and the loop moves on to the next item.
						// mkdirs creates any missing parent directories and does nothing if the
						// directory already exists.
						new File(VideoScanner
								.findStorageRoot(videoItem.getPath())
								+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
								+ videoItem.getTitle()).mkdirs();
						// The scanned directory is under the storage root found from the video's
						// path, while the copy target below is under the primary external storage
						// directory.
						unlockedDir = new File(VideoScanner
								.findStorageRoot(videoItem.getPath())
								+ "/GalleryLocker_UnLocked_Pic/" + "Videos/"
								+ videoItem.getTitle());

						try {
							// The "/." and doubled separators resolve to the same directory, so
							// the target is <external
							// storage>/GalleryLocker_UnLocked_Pic/Videos/<title>/<folder>.mp4. For
							// example, title Trip and folder clip1 give .../Videos/Trip/clip1.mp4.
							fileManager
									.copyFile(
											sourceFile.getAbsolutePath(),
											new File(Environment.getExternalStorageDirectory()
													.getAbsolutePath()
													+ "/."
													+ "/GalleryLocker_UnLocked_Pic/"
													+ "/"
													+ "Videos/"
													+ File.separator
													+ videoItem.getTitle()
													+ File.separator
													+ videoItem.getFolder()
															+ ".mp4")
									.getAbsolutePath());
							// The row is identified by the path value from column 0.
							database.deleteById("lockedfiles", videoItem.getPath());

						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
						// The scan runs even when the copy failed, and its completion callback
						// does nothing.
						MediaScannerConnection.scanFile(mainActivity,
								new String[] { unlockedDir
										.getAbsolutePath() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
									public void onScanCompleted(
											String path, Uri uri) {
										

									}
								});
					}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Builds a progress dialog that cannot be cancelled, with a custom layout and a
			// spinning ProgressView, so the user cannot act while files are being processed.
			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog
					.setContentView(R.layout.progress_dialog);
			final TextView progressMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressView = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressView.start();
			
			progressMessage.setText(getActivity().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
				
			}
		}

	}
	
	/**
	 * Does the same deletion as DeleteFolderTask without a dialog or a toast, and it does not
	 * remove the folder directory.
	 */
	class SilentDeleteTask extends AsyncTask<Void, String, Void> {

		private int deletedCount =1;
		private ArrayList<VideoItem> items;
		private String folderName;
		public SilentDeleteTask(ArrayList<VideoItem> videos,String name) {
			items = videos;
			folderName=name;
		}

		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			new FolderLoaderTask().execute();
			adapter.notifyDataSetChanged();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The rows are removed by folder name before any file is deleted.
			database.deleteByPath("lockedfiles", folderName);
			for (VideoItem videoItem : items) {
				publishProgress(String.format(
						mainActivity.getString(R.string.deleting_items),
						deletedCount++, items.size()));

				fileManager
						.deleteFile(videoItem.getDuration());

			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			
		}

	}

	
	/**
	 * Removes the folder's rows, then each locked file, then the folder directory, behind a
	 * progress dialog.
	 */
	class DeleteFolderTask extends AsyncTask<Void, String, Void> {

		private int deletedCount = 1;
		private ArrayList<VideoItem> items;
		private String folderName;
		public DeleteFolderTask(ArrayList<VideoItem> videos,String name) {
			items = videos;
			folderName=name;
		}

		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(mainActivity, mainActivity.getString(
					R.string.successfully_deleted),
					Toast.LENGTH_SHORT).show();
			new FolderLoaderTask().execute();
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(Void... params) {
			database.deleteByPath("lockedfiles", folderName);
			for (VideoItem videoItem : items) {
				publishProgress(String.format(
						mainActivity.getString(R.string.deleting_items),
						deletedCount++, items.size()));

				fileManager
						.deleteFile(videoItem.getDuration());

			}
			File f=new File(Environment.getExternalStorageDirectory()+"/.GalleryLocker/Videos/"+folderName);
			// File.delete removes a directory only when it is empty, and its false result is
			// ignored here.
			f.delete();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.show();
			progressDialog
					.setContentView(R.layout.progress_dialog);

			TextView progressMessage = (TextView) progressDialog
					.findViewById(R.id.tvPdMessage);
			progressView = (ProgressView) progressDialog
					.findViewById(R.id.progress_wheel);
			progressView.start();
			progressMessage.setText(getActivity().getString(R.string.deleting));
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
				
			}
		}

	}
	/**
	 * The position indexes folders directly, which holds because the adapter's getCount is
	 * folders.size().
	 */
	class FolderClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1,
				int position, long arg3) {
			
			MainActivity.folderDialogOpen = false;
			VideoFolder folder = folders.get(position);
			Intent intent = new Intent(getActivity(),
					VideoChildListHiddenActivity.class);
			intent.putExtra("foldername", folder.getName());			
			intent.putStringArrayListExtra("allfolders", folderNames);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Uses request code 0; onResume reloads the folders when this fragment comes back to
			// the front.
			startActivityForResult(intent, 0);

		}

	}

	
	class FolderGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FolderGridAdapter(Activity cx) {
			inflater = (LayoutInflater) cx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return folders.size();
		}

		@Override
		public Object getItem(int arg0) {

			return folders.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// Every item gets id 0.
			return 0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(int index, View arg1, ViewGroup arg2) {

			View v = arg1;
			ViewHolder holder;
			if (v == null) {

				holder = new ViewHolder();

				v = inflater.inflate(
						R.layout.videolist_items, null);

				holder.overallParent = (RelativeLayout) v
						.findViewById(R.id.overall_relative_parent);
				holder.imageParent = (RelativeLayout) v
						.findViewById(R.id.image_relative_parent);
				holder.thumbnail = (ImageView) v
						.findViewById(R.id.imageview1);
				holder.nameText = (TextView) v
						.findViewById(R.id.folderNameDisplay);
				holder.overlayParent = (RelativeLayout) v
						.findViewById(R.id.overall_relative_parent_overlay);
				holder.sizeText = (TextView) v
						.findViewById(R.id.tvfolderImageSize);

				v.setTag(holder);

			} else {
				holder = (ViewHolder)v.getTag();
			}
			if (lockedPaths.size() > 0) {

				final VideoFolder folder = folders.get(index);
				holder.nameText
						.setText(String
								.valueOf(folder
										.getName()));
				holder.sizeText
						.setText(String
								.valueOf(folder
										.getVideos().size()));
				holder.nameText.setSelected(true);
				// Makes cells 20% taller than wide to fit the text under the square image; a width
				// of 270 gives a height of 324.
				int height = (int) (columnWidth + columnWidth * 0.2);
				holder.overlayParent.getLayoutParams().width = columnWidth;
				holder.overlayParent.getLayoutParams().height = height;
				holder.overallParent.getLayoutParams().width = columnWidth;
				holder.overallParent.getLayoutParams().height = height;
				holder.imageParent.getLayoutParams().width = columnWidth;
				holder.imageParent.getLayoutParams().height = columnWidth;
				holder.thumbnail.getLayoutParams().width = columnWidth;
				holder.thumbnail.getLayoutParams().height = columnWidth;

				// Each pass sets the same ImageView, so later videos in the folder replace the
				// image set by earlier ones.
				for (int j = 0; j < folder.getVideos().size(); j++) {
					if (folder.getVideos().size() > 0) {
						
						String storageRoot= VideoScanner.findStorageRoot(folder.getVideos().get(j).getPath());
						String pathName=storageRoot+"/.GalleryLocker/Videos/"+folder.getName()+"/"+folder.getVideos().get(j).getFolder();
						// A file named by getDuration inside the folder directory is decoded
						// directly as the bitmap when it exists.
						File f=new File(storageRoot+"/.GalleryLocker/Videos/"+folder.getName()+"/"+folder.getVideos().get(j).getDuration());
						if(f.exists()){
							holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(storageRoot+"/.GalleryLocker/Videos/"+folder.getName()+"/"+folder.getVideos().get(j).getDuration()));
						}else if(pathName.contains(".mp4")||pathName.contains(".3gp")||pathName.contains(".m4v")||pathName.contains(".flv")||pathName.contains(".avi")||pathName.contains(".wmv")||pathName.contains(".mkv")||pathName.contains(".mpeg")||pathName.contains(".VOB")||pathName.contains(".MOV")||pathName.contains(".MPEG4")||pathName.contains(".DivX")){
							imageLoader.loadVideoThumbnail(getActivity(),
									storageRoot+"/.GalleryLocker/Videos/"+folder.getName()+"/"+folder.getVideos().get(j).getPath(),holder.thumbnail);
						}else{
							imageLoader.loadVideoThumbnail(getActivity(),
									pathName, holder.thumbnail);
						}
						

					} else {
						
					new SilentDeleteTask(folder.getVideos(), folder.getName()).execute();
					}
				}
				final ViewHolder touchHolder=holder;
				holder.overlayParent.setVisibility(View.GONE);
				// Shows the overlay on press and hides it 100 ms later. Returning false leaves the
				// event to the grid, so click and long-click still fire.
				v.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN: {

							touchHolder.overlayParent.setVisibility(View.VISIBLE);
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									touchHolder.overlayParent.setVisibility(View.GONE);
								}

							}, 100);
							break;

						}

						default:
							break;
						}
						return false;
					}

				});

			}
			
			return v;
		}

		private class ViewHolder{
			RelativeLayout imageParent;
			ImageView thumbnail;
			RelativeLayout overallParent;
			RelativeLayout overlayParent;
			TextView sizeText;
			TextView nameText;
			
		}
	}
	
	
	/**
	 * doInBackground is empty, so the database read and the grid refresh both happen in
	 * onPostExecute on the main thread, after an empty background step.
	 */
	class FolderLoaderTask extends AsyncTask<Void, Void, Void> 
    {

       @Override
        protected void onPreExecute() 
        {
            
        }
       
       @Override
       protected Void doInBackground(Void... p1)
            {
		
            return null;
            }

        
        @Override
        protected void onPostExecute(Void result)
            {
				super.onPostExecute(result);
				loadFoldersFromDb();
				refreshFolderList();
            }
    }
	

	/**
	 * Returning true consumes the long press, so no item click follows it. Each menu option runs
	 * its action, closes the menu and sets MainActivity.folderDialogOpen to true.
	 */
	class FolderLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View arg1,
				int pos, long arg3)
		{

			// The folder is captured when the menu opens, so each option acts on that folder even
			// if the list reloads later.
			final VideoFolder folder = folders.get(pos);
			MainActivity.folderDialogOpen = false;
			final Dialog dialog = new Dialog(getActivity(),
					R.style.dialog);
			dialog.getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.item_long_click_custom_dialog);
			dialog.show();
			com.rey.material.widget.TextView tvUnlock = (com.rey.material.widget.TextView) dialog
					.findViewById(R.id.tvUnloclFolder);
			com.rey.material.widget.TextView tvRename = (com.rey.material.widget.TextView) dialog
					.findViewById(R.id.tvRename);
			com.rey.material.widget.TextView tvDelete = (com.rey.material.widget.TextView) dialog
					.findViewById(R.id.tvDelete);
			tvRename.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onFolderAction("Rename Folder", folder);
					dialog.dismiss();
					MainActivity.folderDialogOpen = true;
				}
			});
			tvUnlock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onFolderAction("UnLock Folder", folder);
					dialog.dismiss();
					MainActivity.folderDialogOpen = true;
				}
			});

			tvDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onFolderAction("Delete Folder", folder);
					dialog.dismiss();
					MainActivity.folderDialogOpen = true;
				}
			});

			return true;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from the child activity and the first
		// display.
		new FolderLoaderTask().execute();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the add-folder hint; refreshFolderList makes it visible again on the next reload
		// if there are still no folders.
		if (addFolderLayout.getVisibility() == View.VISIBLE) {
			addFolderLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a task's dialog that is still showing, then drops the reference; the tasks
		// check progressDialog for null before using it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
