/*
 * Shows video thumbnails in ImageViews without mixing up views that are reused. loadVideoThumbnail
 * cancels any pending load for a different path on the view, sets a placeholder AsyncDrawable that
 * weakly points at a new ImageLoadTask, and starts that task. The task builds a micro thumbnail in
 * the background. Back on the UI thread it sets the bitmap only if the view's drawable still
 * points at that task, then hands the bitmap to ThumbnailSaveTask, which writes it as a PNG under
 * a hidden thumbnails folder.
 */
package tools.soft.safegallerylock.gallery.util;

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

import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.image.utils.PathUtils;

public class ThumbnailLoader
{

    /**
     * Saves a generated video thumbnail as PNG into the hidden .thumbnails folder.
     */
    class ThumbnailSaveTask extends AsyncTask<Bitmap, Void, Void> {

        protected Void saveThumbnail(Bitmap... bitmaps) {
            try {
                // The file name is the path without its extension and without slashes, so
                // /a/b/clip.mp4 becomes abclip inside <root>/.GalleryLocker//.thumbnails/. A path
                // with no dot, or a folder that does not exist, throws, and the catch drops the
                // error silently.
                FileOutputStream fileOutputStream = new FileOutputStream(new StringBuilder(String.valueOf(PathUtils.findRootContaining(path))).append("/.").append("GalleryLocker").append("/").append("/.thumbnails/").append(path.substring(0, path.lastIndexOf(".")).replace("/", "")).toString());
                try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } finally {
                fileOutputStream.close();
                }
            } catch (Exception e) {

            }
            return null;
        }

        String path;

        public ThumbnailSaveTask(String path) {
            this.path = path;
        }

        // Save thumbnail in background.
        @Override
        protected Void doInBackground(Bitmap... bitmapParamater) {
            return saveThumbnail(bitmapParamater);
        }

    }


    /**
     * MICRO_KIND gives a small square thumbnail; the result can be null if no frame can be
     * extracted.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    public ThumbnailLoader(final Activity activity) {

    }

    /**
     * Returns true when a new load should start, that is when no task is tied to the view or the
     * tied task has another path and is cancelled. Returns false when the same path is already
     * loading.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final ImageLoadTask bitmapWorkerTask = getBitmapTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.currentPath;
            // If bitmapData differs from the new data
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so a drawable left on a view does not keep a finished task alive.
         */
        private final WeakReference<ImageLoadTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             ImageLoadTask bitmapWorkerTask) {
            super(res, bitmap);
            taskReference = new WeakReference<ImageLoadTask>(bitmapWorkerTask);
        }

        public ImageLoadTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * Finds the task through the view's current drawable; any other drawable, or a null view,
     * means no task.
     */
    private static ImageLoadTask getBitmapTask(ImageView imageView) {

        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public void loadVideoThumbnail(Context context, String path, ImageView imageview) {
        if (ThumbnailLoader.cancelPotentialWork(path, imageview)) {
            ImageLoadTask task = new ImageLoadTask(imageview);
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_video_back), task);
            imageview.setImageDrawable(asyncDrawable);
            task.execute(path);
        }
    }

    /**
     * Loads a video thumbnail in the background and shows it if the ImageView
     * still belongs to this task; the loaded thumbnail is then saved to disk.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set only once doInBackground starts, and empty until then.
         */
        private String currentPath = "";
        private final WeakReference<ImageView> imageViewRef;

        public ImageLoadTask(ImageView imageView) {

            this.imageViewRef = new WeakReference<ImageView>(imageView);

        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            String path = params[0];
            currentPath = path;
            return getVideoThumbnail(path);
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The result of a cancelled task is discarded.
            if (isCancelled())
            {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                final ImageLoadTask bitmapWorkerTask = getBitmapTask(imageView);
                // Only the task the view currently points at may set its bitmap, so a view reused
                // for another path keeps its newer load. The thumbnail is saved only in that case.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    new ThumbnailSaveTask(currentPath).execute(bitmap);
                }
            }

        }
    }
}
