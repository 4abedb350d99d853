/*
 * Lists the folders that hold videos. onCreate starts FolderLoadTask, which shows a non-cancelable
 * progress dialog, runs findVideos on a background thread to group the scanned video paths into
 * the shared folders list, and then dismisses the dialog and binds FolderAdapter on the main
 * thread. Tile size comes from columnWidth, which is computed in onCreate. Tapping a tile opens
 * VideoChildListActivity for a result. Result codes 1111 and 1234 close this screen, and
 * finishOnLeave decides whether a leave hint closes it too.
 */
package tools.soft.safegallerylock.gallery.video.videolocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.util.MediaUtils;
import tools.soft.safegallerylock.gallery.video.model.VideoFolder;
import tools.soft.safegallerylock.gallery.video.model.VideoItem;
import tools.soft.safegallerylock.gallery.video.utils.ThumbnailLoader;
import tools.soft.safegallerylock.gallery.video.utils.VideoScanner;

/**
 * Shows the list of all folders which contain videos.
 */
public class VideoListActivity extends PasswordLockActivity implements View.OnClickListener {

    private GridView videoGrid;
    private TextView emptyText;
    /**
     * Tile width in pixels after spacing is subtracted; the adapter sizes every tile from it.
     */
    private int columnWidth;
    /**
     * Filled on the background thread by findVideos, then read by the adapter on the main thread
     * only after onPostExecute.
     */
    private ArrayList<VideoFolder> folders = new ArrayList<VideoFolder>();
    /**
     * Null when no loading dialog exists, including after a leave hint dismisses it.
     */
    private ProgressDialog progressDialog;
    ProgressView progressWheel;
    private VideoScanner videoScanner;
    private ThumbnailLoader thumbLoader;
    /**
     * Set to true in onStart and to false by a tile click, so the leave hint caused by opening a
     * child does not close this screen.
     */
    private boolean finishOnLeave;
    /**
     * Created on the first non-empty result and then reused, because it reads folders directly.
     */
    private FolderAdapter adapter;

    /** The output folder passed from the previous activity. */
    private String outputFolder;

    /** method to list all the video folders present in memory card */
    private void findVideos() {
        // The folders list is built in the same order as folderParents, so an index in one matches
        // the same index in the other.
        ArrayList<String> videoPaths = videoScanner.scanVideos();
        ArrayList<String> folderParents = videoScanner.getFolders();

        // Cleared first, so a rerun does not add duplicate folders.
        folders.clear();
        for (String parent : folderParents) {
            VideoFolder f = new VideoFolder();
            // The folder name is the last path segment, so "/sdcard/Movies/Trips" gives "Trips".
            f.setName(parent.substring(parent.lastIndexOf("/") + 1));
            folders.add(f);
        }
        for (String path : videoPaths) {
            File videoFile = new File(path);
            // Filled the way VideoChildListActivity reads it: title is the source path, folder
            // the file name, thumbnail the duration and folderName the size.
            VideoItem videoItem = new VideoItem();
            videoItem.setTitle(path);
            videoItem.setFolder(videoFile.getName());
            videoItem.setThumbnail(MediaUtils.getVideoDuration(path));
            videoItem.setFolderName(MediaUtils.formatFileSize(videoFile.length()));
            // The video's parent path, for example "/sdcard/Movies" for "/sdcard/Movies/a.mp4",
            // must equal a folderParents entry exactly to find its folder.
            folders.get(folderParents.indexOf(videoFile.getParent())).getVideos().add(videoItem);
        }
    }

    /** after the folder list is built, set the adapter and set the view. */
    private void showFolders() {
        // With no folders, only the empty-state text is shown and no adapter is created.
        if (folders.size() > 0) {
            if (adapter == null) {
                adapter = new FolderAdapter(VideoListActivity.this);
                videoGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignorePauseLock = true;
        setContentView(R.layout.imagelist_activity);
        videoGrid = (GridView) findViewById(R.id.imageGrid);
        emptyText = (TextView) findViewById(R.id.tvAddImageFolder);
        // Not used here except to be passed on to the child screen as outputFolder.
        outputFolder = getIntent().getStringExtra("folder");
        thumbLoader = new ThumbnailLoader(this);
        videoScanner = new VideoScanner();
        // onPostExecute is posted to the main thread, so it runs after onCreate finishes and
        // columnWidth is set before the adapter binds.
        new FolderLoadTask().execute();

        // Levels 1, 2 and 3 give 2, 3 and 4 columns. For example, at level 2 on a 1080-pixel
        // screen the base is 360, spacing is 90, the column is 270 and vertical spacing is 45.
        int dpiLevel = MediaUtils.getDpiLevel(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (dpiLevel == 1) {
            columnWidth = displayMetrics.widthPixels / 2;
        } else if (dpiLevel == 2) {
            columnWidth = displayMetrics.widthPixels / 3;
        } else if (dpiLevel == 3) {
            columnWidth = displayMetrics.widthPixels / 4;
        }
        int spacing = columnWidth / 4;
        columnWidth = columnWidth - spacing;
        videoGrid.setColumnWidth(columnWidth);
        videoGrid.setVerticalSpacing(spacing / 2);

        videoGrid.setOnItemClickListener(new FolderClickListener());
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    /**
     * 1111 finishes only this screen. 1234 is forwarded with setResult so that each screen up the
     * chain also finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 closes only this screen and sends no result on.
        if (resultCode == 1111) {
            finish();
        }
        if (resultCode == 1234) {
            // The previous screen receives 1234 too, so it also finishes.
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ignorePauseLock = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            ignorePauseLock = true;
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so after returning from a child the next leave hint closes this
        // screen again.
        finishOnLeave = true;
    }

    /**
     * Leaving the app dismisses the loading dialog. Unless a child screen was just opened, it also
     * reports 1234 and finishes.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Dismissed here so the loading dialog does not outlive the screen once the user leaves.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (finishOnLeave) {
            setResult(1234, new Intent());
            finish();
        }
        // Set back to true after each hint, so a tile click exempts only the one hint that follows
        // it.
        finishOnLeave = true;
        lockRequired = true;
    }

    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and writes into folders.
            findVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog can already be null if a leave hint came during the scan.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showFolders();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoListActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            // The custom layout is set after show(), and the progress views are looked up only
            // after that.
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView message = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            message.setText(getString(R.string.loading));
            // Not cancelable, so back cannot dismiss it while the scan runs.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }
    }

    private class FolderAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public FolderAdapter(Activity a) {
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener uses position instead.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FolderViewHolder folderViewHolder;
            // New rows inflate the layout and cache their views in a holder, and recycled rows
            // reuse that holder through the tag.
            if (convertView == null) {
                folderViewHolder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.videolist_items, null);
                folderViewHolder.overallParent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
                folderViewHolder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
                folderViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview1);
                folderViewHolder.folderName = (TextView) convertView.findViewById(R.id.folderNameDisplay);
                folderViewHolder.folderSize = (TextView) convertView.findViewById(R.id.tvfolderImageSize);
                folderViewHolder.overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);
                convertView.setTag(folderViewHolder);
            } else {
                folderViewHolder = (FolderViewHolder) convertView.getTag();
            }

            VideoFolder f = folders.get(position);
            folderViewHolder.folderName.setText(String.valueOf(f.getName()));
            // The size field shows the number of videos in the folder, not a byte count.
            folderViewHolder.folderSize.setText(String.valueOf(f.getVideos().size()));
            // Puts the name in the selected state, which a marquee-ellipsized TextView needs in
            // order to scroll.
            folderViewHolder.folderName.setSelected(true);

            // Tiles are 1.2 times as tall as they are wide, so a 270 width gives 324. The image
            // area stays square at 270 by 270.
            int relativeHeight = (int) (columnWidth + (columnWidth * 0.20));
            folderViewHolder.overallParent.getLayoutParams().width = columnWidth;
            folderViewHolder.overallParent.getLayoutParams().height = relativeHeight;
            folderViewHolder.overlay.getLayoutParams().width = columnWidth;
            folderViewHolder.overlay.getLayoutParams().height = relativeHeight;
            folderViewHolder.imageParent.getLayoutParams().width = columnWidth;
            folderViewHolder.imageParent.getLayoutParams().height = columnWidth;
            folderViewHolder.thumbnail.getLayoutParams().width = columnWidth;
            folderViewHolder.thumbnail.getLayoutParams().height = columnWidth;

            // The first video of the folder is its thumbnail.
            thumbLoader.loadThumbnail(VideoListActivity.this, f.getVideos().get(0).getTitle(), folderViewHolder.thumbnail);
            // Hidden on every bind, so a recycled view never shows a stale overlay.
            folderViewHolder.overlay.setVisibility(View.GONE);
            return convertView;
        }

        private class FolderViewHolder {
            ImageView thumbnail;
            RelativeLayout overallParent;
            RelativeLayout imageParent;
            TextView folderName;
            TextView folderSize;
            RelativeLayout overlay;
        }
    }

    private class FolderClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Keeps onUserLeaveHint from finishing this screen when the child opens.
            finishOnLeave = false;
            VideoFolder f = folders.get(position);
            Intent i = new Intent(VideoListActivity.this, VideoChildListActivity.class);
            i.putExtra("childlist", f.getVideos());
            i.putExtra("foldername", f.getName());
            i.putExtra("outputFolder", outputFolder);
            // Request code 0; the child's result codes arrive in onActivityResult.
            startActivityForResult(i, 0);
        }
    }
}
