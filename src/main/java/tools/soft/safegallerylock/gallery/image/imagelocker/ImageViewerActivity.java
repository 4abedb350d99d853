package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.j.p;
import android.support.v4.j.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.f.c;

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

    PhotoView photoView;
    /** The finish on leave. */
    boolean finishOnLeave;
    /**
     * Set by the page adapter to the last page it created, which is not necessarily the page on
     * screen.
     */
    int position;

    /** Initialize ImageLoader */
    protected d_2 imageLoader = d_2.a();
    ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    /** The options. */
    c_2 displayOptions;
    private boolean pendingRestore = false;
    u pager;

    private void loadThemeColor() {
        pager = (HackyViewPager) findViewById(R.id.pager);
    }

    /**
     * The image list and start position come from the caller. Images load from each item's
     * getFolder() value, not from its name.
     */
    private void resizeThemeSwatches() {
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("childlist");
        position = getIntent().getIntExtra("position", 0);
        displayOptions = new c_2.a()
                .b(R.drawable.ic_image)
                .c(R.drawable.ic_image).a(true).a(com.c.a.b.a.d.EXACTLY_STRETCHED).a(Bitmap.Config.RGB_565).a(new com.c.a.b.c.b(300)).a();
        // The adapter must be set before setCurrentItem, or there is no page to move to.
        pager.setAdapter(new ImagePagerAdapter(images));
        pager.setCurrentItem(position);
    }

    /**
     * Finishes without calling super, and without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        imageLoader.a("file://" + images.get(position).getFolder(), photoView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ignorePauseLock = true;
        setContentView(R.layout.image_viewer_activity);
        loadThemeColor();
        resizeThemeSwatches();
    }

    /**
     * pendingRestore is cleared before super.onResume so that the base class sees lockRequired as
     * false.
     */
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
        finishOnLeave = true;
    }

    /**
     * finishOnLeave is forced to true just before the check. Leaving the app therefore always
     * finishes this screen with 1234, whatever a caller set.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        finishOnLeave = true;
        lockRequired = true;
        if (finishOnLeave) {
            setResult(1234, new Intent());
            finish();
        }
    }

    private class ImagePagerAdapter extends p {

        private ArrayList<ImageItem> images;

        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<ImageItem> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        /** Removes the page view of the given position. */
        @Override
        public void a(ViewGroup container, int position, Object object) {
            ((u) container).removeView((View) object);
        }

        @Override
        public void b(View container) {
        }

        /** Number of pages. */
        @Override
        public int b() {
            return images.size();
        }

        /** Creates the page view of the given position and loads its image. */
        @Override
        public Object a(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Records the most recently created page for onConfigurationChanged.
            ImageViewerActivity.this.position = position;
            imageLoader.a("file://" + images.get(position).getFolder(), imageView, displayOptions,
                    new c() {
                        @Override
                        public void a(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void a(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void a(String imageUri, View view, com.c.a.b.a.b failReason) {
                            Toast.makeText(ImageViewerActivity.this, failReason.a().toString(), Toast.LENGTH_SHORT).show();
                            spinner.setVisibility(View.GONE);
                        }
                    });

            ((u) view).addView(imageLayout, 0);
            // The layout is inserted at index 0, and the same object is returned as the page key
            // that the identity check below compares against.
            return imageLayout;
        }

        /** Whether the page view belongs to the given object. */
        @Override
        public boolean a(View view, Object object) {
            // A page matches only the exact view returned when it was created.
            return view.equals(object);
        }

        @Override
        public void a(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable a() {
            return null;
        }

        @Override
        public void a(View container) {
        }
    }
}
