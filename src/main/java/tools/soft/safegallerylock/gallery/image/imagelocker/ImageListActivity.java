package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.model.Album;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;
import tools.soft.safegallerylock.gallery.util.AppConstants;
import tools.soft.safegallerylock.gallery.util.MediaUtils;

/**
 * Shows the list of all folders which contain photos.
 */
public class ImageListActivity extends PasswordLockActivity implements View.OnClickListener {

    /** The imagegrid. */
    private GridView imageGrid;
    
    /** The folder parents. */
    private ArrayList<String> folderParents;
    
    /** The image file paths. */
    private ArrayList<String> imagePaths;

    /** The empty text. */
    private TextView emptyText;
    
    /** The column setting (1 to 3) used to choose the number of grid columns. */
    private int columnCount;
    
    /** The image width to set size of imageimage view dynamic as per the screen size */
    private int columnWidth;
    /**
     * A quarter of the column width as first computed; the gap between columns. The grid's
     * vertical spacing is half of it.
     */
    private int spacing;

    /** List of folders with their images. */
    private ArrayList<Album> folders = new ArrayList<Album>();
    
    /** show the progress while loading */
    private ProgressDialog progressDialog;
    
    /** The progress wheel. */
    ProgressView progressWheel;
    
    /** Scans the storage for image files and their folders. */
    private PathUtils folderScanner;
    
    /** The finish on leave. */
    private boolean finishOnLeave;
    
    /** The handler. */
    private Handler handler = new Handler();
    
    /** The adapter. */
    private FolderAdapter adapter;
    
    /** Initialize ImageLoader */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    /** The options. */
    private DisplayImageOptions displayOptions;
    
    /** The output folder passed from the previous activity. */
    private String folder;
    
    /** The display metrics, use to fins screen size to set imageview dynamic. */
    private DisplayMetrics displayMetrics;

    /**
     * Binds the grid and the empty-list text. This must run before initData and
     * setListeners, because both use imageGrid.
     */
    private void findViews() {
        imageGrid = (GridView) findViewById(R.id.imageGrid);
        emptyText = (TextView) findViewById(R.id.tvAddImageFolder);
    }

    /**
     * The load task is started before columnWidth is computed. That order is allowed because
     * onPostExecute only runs on the main thread after onCreate returns, and only then does it
     * create the adapter that reads columnWidth.
     */
    private void initData() {
        /** get folder name from previous activity. */
        folder = getIntent().getStringExtra("folder");

        /** initialize Options for Imageloader */
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_image)
                .showImageForEmptyUri(R.drawable.ic_image)
                .showImageOnFail(R.drawable.ic_image)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        /** initialize Folder scanner. */
        folderScanner = new PathUtils();

        /** start the Async Task. */
        new FolderLoadTask().execute();

        /*
         * fill 2 to 4 columns in grid view, depending on the column option
         * from settings
         */
        columnCount = MediaUtils.getDpiLevel(this);
        // Worked example: columnCount 2 on a 1080 px wide screen gives 1080 / 3 = 360, spacing 90,
        // column width 270 and vertical spacing 45. Any columnCount outside 1 to 3 leaves
        // columnWidth, and so spacing, at 0.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (columnCount == 1) {
            columnWidth = displayMetrics.widthPixels / 2;
        } else if (columnCount == 2) {
            columnWidth = displayMetrics.widthPixels / 3;
        } else if (columnCount == 3) {
            columnWidth = displayMetrics.widthPixels / 4;
        }
        /* a quarter of the column width is left as spacing */
        spacing = columnWidth / 4;
        columnWidth = columnWidth - spacing;
        imageGrid.setColumnWidth(columnWidth);
        imageGrid.setVerticalSpacing(spacing / 2);
    }

    /**
     * Wires the folder click and the back button. imageGrid must already be bound.
     */
    private void setListeners() {
        /** Set Listner for the folder click. */
        imageGrid.setOnItemClickListener(new FolderClickListener());
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    /** method to list ALl the image Folders present in memory card */
    private void loadFolders() {
        // Runs on the background thread. The two lists are rebuilt on every call, and folders is
        // cleared so that repeated loads do not duplicate albums.
        imagePaths = folderScanner.findImages();
        folderParents = folderScanner.getImageFolders();

        folders.clear();
        for (String parent : folderParents) {
            Album f = new Album();
            // The album name is the text after the last "/". A path without a slash keeps its
            // whole text.
            f.setName(parent.substring(parent.lastIndexOf("/") + 1));
            f.setItems(new ArrayList<ImageItem>());
            folders.add(f);
        }
        for (String imagePath : imagePaths) {
            File imageFile = new File(imagePath);
            ImageItem imageItem = new ImageItem();
            imageItem.setName(imagePath);
            // Thumbnail key: the path without its extension and with all slashes removed. For
            // example "/sdcard/DCIM/a.jpg" gives "/.thumbnails/sdcardDCIMa". The path must contain
            // a "." or substring throws. Note that name holds the full path and path holds the
            // bare file name.
            imageItem.setFolder("/.thumbnails/" + imagePath.substring(0, imagePath.lastIndexOf(".")).replace("/", ""));
            imageItem.setPath(imageFile.getName());

            // Each image's parent directory must appear in folderParents exactly as getParent()
            // returns it. Otherwise indexOf gives -1 and get throws.
            int folderIndex = folderParents.indexOf(imageFile.getParent());
            folders.get(folderIndex).getItems().add(imageItem);
        }
    }

    /** after complition of list folder creted, set the adapter and set the view. */
    private void showFolders() {
        // The adapter is created once. Later loads only notify it, because it reads the shared
        // folders list directly.
        if (folders != null && folders.size() > 0) {
            if (adapter == null) {
                adapter = new FolderAdapter(ImageListActivity.this);
                imageGrid.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ignorePauseLock is set before the layout is inflated and before the load task starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignorePauseLock = true;
        setContentView(R.layout.imagelist_activity);
        findViews();
        initData();
        setListeners();
    }

    /**
     * 1111 finishes only this screen. 1234 is forwarded with setResult so that each screen up the
     * chain also finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
         * A child reporting 1111 closes this screen too; 1234 is passed on to
         * the caller before finishing.
         */
        if (resultCode == 1111) {
            finish();
        }
        if (resultCode == 1234) {
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /* while go back to main appication appicatio dont ask for pass */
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

    /**
     * finishOnLeave is reset on every start. The false set by a folder click therefore lasts only
     * until this screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        finishOnLeave = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        imageLoader.stop();
    }

    /**
     * Leaving the app dismisses the loading dialog. Unless a child screen was just opened, it also
     * reports 1234 and finishes. In both cases the flag is re-armed and a lock is required.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (finishOnLeave) {
            setResult(1234, new Intent());
            finish();
        }
        finishOnLeave = true;
        lockRequired = true;
    }

    /** The Class FolderLoadTask. */
    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... params) {
            loadFolders();
            return null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showFolders();
        }

        @Override
        protected void onPreExecute() {
            // show() comes before setContentView so that the custom progress layout replaces the
            // dialog's default content. The dialog is not cancelable and is closed only in
            // onPostExecute or onUserLeaveHint.
            progressDialog = new ProgressDialog(ImageListActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
            TextView message = (TextView) progressDialog.findViewById(R.id.tvPdMessage);
            progressWheel = (ProgressView) progressDialog.findViewById(R.id.progress_wheel);
            progressWheel.start();
            message.setText(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
        }
    }

    /** The Class FolderAdapter. */
    private class FolderAdapter extends BaseAdapter {

        /** The inflater. */
        public LayoutInflater inflater;

        /**
         * Instantiates a new folder adapter.
         * @param a the activity used to get the layout inflater
         */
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
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FolderViewHolder folderViewHolder;
            // Holder pattern: the child views are looked up only when a row is inflated, and
            // reused rows take them from the tag.
            if (convertView == null) {
                folderViewHolder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.imagelist_folder_items, null);
                folderViewHolder.overallParent = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent);
                folderViewHolder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_relative_parent);
                folderViewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.imageview1);
                folderViewHolder.folderName = (TextView) convertView.findViewById(R.id.folderNameDisplay);
                folderViewHolder.folderSize = (TextView) convertView.findViewById(R.id.folderImageSize);
                folderViewHolder.overlay = (RelativeLayout) convertView.findViewById(R.id.overall_relative_parent_overlay);
                convertView.setTag(folderViewHolder);
            } else {
                folderViewHolder = (FolderViewHolder) convertView.getTag();
            }

            /** Get the album from the current list. */
            Album f = folders.get(position);
            folderViewHolder.folderName.setText(String.valueOf(f.getName()));
            folderViewHolder.folderSize.setText(String.valueOf(f.getItems().size()));
            folderViewHolder.folderName.setSelected(true);

            // The cell is 20% taller than wide to leave room for the name and count. For example,
            // width 270 gives height 324. The image area stays square.
            int relativeHeight = (int) (columnWidth + (columnWidth * 0.20));
            folderViewHolder.overallParent.getLayoutParams().width = columnWidth;
            folderViewHolder.overallParent.getLayoutParams().height = relativeHeight;
            folderViewHolder.overlay.getLayoutParams().width = columnWidth;
            folderViewHolder.overlay.getLayoutParams().height = relativeHeight;

            folderViewHolder.imageParent.getLayoutParams().width = columnWidth;
            folderViewHolder.imageParent.getLayoutParams().height = columnWidth;
            folderViewHolder.thumbnail.getLayoutParams().width = columnWidth;
            folderViewHolder.thumbnail.getLayoutParams().height = columnWidth;

            for (int i = 0; i < f.getItems().size(); i++) {
                MediaUtils.logInfo("folder", "value of all folder:::::" + f.getItems().get(i).getName());
            }
            // Only the first image is shown as the folder thumbnail. Every album must hold at
            // least one item, or get(0) throws.
            imageLoader.displayImage("file://" + f.getItems().get(0).getName(), folderViewHolder.thumbnail, displayOptions);

            /** Set the dark overlay initially off. */
            folderViewHolder.overlay.setVisibility(View.GONE);

            /** Create a touch listener to give the image a dark layer overlay while getting clicked on. */
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch-down the overlay shows for 100 ms. Returning false lets the grid
                    // still deliver the click.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        folderViewHolder.overlay.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                folderViewHolder.overlay.setVisibility(View.GONE);
                            }
                        }, 100);
                        break;
                    }
                    return false;
                }
            });
            return convertView;
        }

        /** The Class FolderViewHolder. */
        private class FolderViewHolder {

            /** The thumbnail of the first image in the folder. */
            ImageView thumbnail;
            
            /** The overall parent. */
            RelativeLayout overallParent;
            
            /** The image parent. */
            RelativeLayout imageParent;
            
            /** The folder name. */
            TextView folderName;
            
            /** The folder size. */
            TextView folderSize;
            
            /** The overlay. */
            RelativeLayout overlay;
        }
    }

    /** The Class FolderClickListener. */
    private class FolderClickListener implements AdapterView.OnItemClickListener {
        /**
         * requestCode is 0. onActivityResult checks only the result code, so any child result
         * codes 1111 or 1234 apply.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            /** Make sure we don't finish on leave. */
            setFinishOnLeave(ImageListActivity.this, false);

            /** Get the folder. */
            Album a = folders.get(position);
            Intent i = new Intent(ImageListActivity.this, ImageChildListActivity.class);
            i.putExtra("childlist", a.getItems());
            i.putExtra(AppConstants.defaultText, "MAIN");
            i.putExtra("foldername", a.getName());
            i.putExtra("outputFolder", folder);
            startActivityForResult(i, 0);
        }
    }

    /**
     * Sets the finish on leave.
     * @param activity the activity to update
     * @param finishOnLeave the new finish on leave
     */
    static void setFinishOnLeave(ImageListActivity activity, boolean finishOnLeave) {
        // Static so that the inner listener can clear the flag before startActivityForResult
        // triggers onUserLeaveHint.
        activity.finishOnLeave = finishOnLeave;
    }
}
