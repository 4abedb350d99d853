/*
 * Loads video micro thumbnails into ImageViews off the UI thread. loadThumbnail first asks
 * cancelPotentialWork whether the view already has a task for the same path, and cancels a task
 * for a different path. It then sets a placeholder AsyncDrawable that weakly references a new
 * ThumbnailTask, and starts the task. When the task finishes, it sets its bitmap only if the view
 * still shows that task's placeholder, so a reused view never gets an older image. Weak references
 * keep neither the view nor the task alive.
 */
package tools.soft.safegallerylock.gallery.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tools.soft.safegallerylock.R;

public class ThumbnailLoader {

    /**
     * Keeps no state from the activity; each loadThumbnail call builds its own task.
     */
    public ThumbnailLoader(Activity activity) {
    }

    /**
     * Runs on the calling thread; ThumbnailTask calls it from doInBackground, and a null result
     * leaves the placeholder in place.
     */
    public static Bitmap createThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Returns true when a new load should start.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        final ThumbnailTask bitmapWorkerTask = getLoaderTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            // A task's path stays "" until doInBackground assigns it, so a queued task that has
            // not started yet never matches and is cancelled even for the same path.
            if (bitmapData.equals(path)) {
                // The same path is already being loaded
                return false;
            } else {
                // Cancel the task that loads a different path
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * Yields null for a null view, a drawable that is not an AsyncDrawable, or a task already
     * garbage collected.
     */
    private static ThumbnailTask getLoaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Placeholder image that also records which task currently owns the view; the weak reference
     * lets a finished task be collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailTask> taskRef;

        public AsyncDrawable(Resources resources, Bitmap bitmap, ThumbnailTask bitmapWorkerTask) {
            super(resources, bitmap);
            taskRef = new WeakReference<>(bitmapWorkerTask);
        }

        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }

    /**
     * The placeholder is set before execute so that showThumbnail's ownership check finds this
     * task on the view.
     */
    public void loadThumbnail(Context context, String path, ImageView imageView) {
        if (cancelPotentialWork(path, imageView)) {
            final ThumbnailTask task = new ThumbnailTask(imageView);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_back), task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(path);
        }
    }

    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        /**
         * Set on the background thread from the first execute argument; cancelPotentialWork
         * compares against it.
         */
        private String path = "";

        public ThumbnailTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeThumbnail(params);
        }

        protected Bitmap decodeThumbnail(String... params) {
            path = params[0];
            return createThumbnail(path);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showThumbnail(bitmap);
        }

        /**
         * Cancelled tasks drop their bitmap, and the identity check against getLoaderTask stops a
         * stale task from overwriting a view that was handed a newer load.
         */
        protected void showThumbnail(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ThumbnailTask bitmapWorkerTask =
                        getLoaderTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
