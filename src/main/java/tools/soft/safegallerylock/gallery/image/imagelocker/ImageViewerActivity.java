package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.gallery.image.model.ImageItem;
import tools.soft.safegallerylock.gallery.image.utils.HackyViewPager;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the images of a folder full screen in a pager.
 */
public class ImageViewerActivity extends PasswordLockActivity {

    /**
     * Holds the page view found by its tag during a configuration change.
     */
    PhotoView photoView;
    /** The finish on leave. */
    boolean finishOnLeave;
    /**
     * Set from the intent, then overwritten by each page the adapter creates and by each
     * configuration change.
     */
    int position;

    /** Initialize ImageLoader */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    /** The options. */
    DisplayImageOptions displayOptions;
    private boolean pendingRestore = false;
    ViewPager pager;

    private void findViews() {
        // The layout view is a HackyViewPager, which is stored here through the plain ViewPager
        // type.
        pager = (HackyViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        // Unchecked cast: the caller must put a serializable ArrayList of ImageItem under
        // "childlist".
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("childlist");
        position = getIntent().getIntExtra("position", 0);
        // Full-size pages are cached on disk, stretched to the exact view size, decoded as RGB_565
        // and faded in over 300 ms. A missing or failed image shows ic_image.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_image)
                .showImageOnFail(R.drawable.ic_image).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        pager.setAdapter(new ImagePagerAdapter(images));
        // Called after setAdapter, so the requested page index already exists.
        pager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super and without setting a result.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The page is looked up by its Integer tag set in instantiateItem. It is reloaded without
        // the display options used for the pages.
        position = pager.getCurrentItem();
        photoView = (PhotoView) pager.findViewWithTag(position);
        imageLoader.displayImage("file://" + images.get(position).getFolder(), photoView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignorePauseLock = true;
        setContentView(R.layout.image_viewer_activity);
        findViews();
        initData();
    }

    @Override
    public void onResume() {
        if (pendingRestore) {
            pendingRestore = false;
            lockRequired = false;
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so any earlier value is overwritten.
        finishOnLeave = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The flag is set just before it is tested, so leaving the app always reports 1234 and
        // closes the viewer.
        finishOnLeave = true;
        lockRequired = true;
        if (finishOnLeave) {
            setResult(1234, new Intent());
            finish();
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * This is the list passed in, not a copy, so the page count follows it.
         */
        private ArrayList<ImageItem> images;

        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<ImageItem> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        /** Removes the page view of the given position. */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        /** Number of pages. */
        @Override
        public int getCount() {
            return images.size();
        }

        /** Creates the page view of the given position and loads its image. */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            // The boxed index lets findViewWithTag match this page by equality.
            imageView.setTag(position);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Records the most recently created page; onConfigurationChanged finds the page on
            // screen by the tag above.
            ImageViewerActivity.this.position = position;
            // The item's folder field, not its name, supplies the file path. The spinner stays
            // visible until loading completes or fails.
            imageLoader.displayImage("file://" + images.get(position).getFolder(), imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Shows the name of the failure type, for example a decoding or I/O
                            // error.
                            Toast.makeText(ImageViewerActivity.this, failReason.getType().toString(), Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }
                    });

            ((ViewPager) view).addView(imageLayout, 0);
            // The inflated layout itself is the page key, which isViewFromObject compares by
            // equality.
            return imageLayout;
        }

        /** Whether the page view belongs to the given object. */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so no pager state is saved, and restoreState ignores whatever it is
            // given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
