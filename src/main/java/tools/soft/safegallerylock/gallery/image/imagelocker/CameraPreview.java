/*
 * Wraps a SurfaceView in a ViewGroup that shows a Camera preview centred at its own aspect ratio,
 * and picks the preview and picture sizes for that camera. The constructor derives a pixel limit
 * from the device memory class. setCamera filters the camera's picture sizes against that limit
 * and keeps the largest. onMeasure picks the preview size closest to the dimensions held in
 * CameraPreviewActivity. The surface callbacks use both choices: surfaceCreated attaches the
 * holder, surfaceChanged applies the sizes and starts the preview, and surfaceDestroyed stops it.
 */
package tools.soft.safegallerylock.gallery.image.imagelocker;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    SurfaceView surfaceView;
    SurfaceHolder holder;
    Size previewSize;
    List<Size> supportedPreviewSizes;
    Camera camera;
    List<Size> supportedPictureSizes;
    List<Size> validPictureSizes;
    Size pictureSize;
    int maxPixelCount;
    int memoryClass;
    int spareIndex = 0;
    int spareValue = 0;
    /**
     * Orders sizes by pixel area, smallest first, so after sorting the last element has the most
     * pixels.
     */
    Comparator<Size> sizeComparator = new Comparator<Size>() {

        @Override
        public int compare(Size lhs, Size rhs) {
            return (lhs.width * lhs.height) - (rhs.width * rhs.height);
        }

    };

    CameraPreview(Context context) {
        super(context);

        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        /*
         * The largest picture size allowed is derived from the memory class
         * of the device.
         */
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // From Honeycomb on, the large memory class is used, which is read from the same
        // ActivityManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = am.getLargeMemoryClass();
        } else {
            memoryClass = am.getMemoryClass();
        }
        // Example: a memory class of 128 gives 128 * 300000 / 8 = 4,800,000 pixels, and 256 gives
        // 9,600,000, which the cap below lowers to 9,000,000.
        maxPixelCount = memoryClass * 300000 / 8;
        if (maxPixelCount > 9000000) {
            maxPixelCount = 9000000;
        }
        validPictureSizes = new ArrayList<>();
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        /*
         * setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) is only set on versions before Android 3.0.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Returns the size whose height is nearest to the requested height among sizes within 0.1 of
     * the requested width/height ratio. For example, for 1920x1080 (ratio 1.78), 1440x1080 (1.33)
     * is skipped and 1920x1080 beats 1280x720. Returns null only for a null list.
     */
    private Size findBestSize(List<Size> sizes, int width, int height) {

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;

        if (sizes == null)
            return null;
        Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - height) < minHeightDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }

        // No size passed the ratio test, so the second pass takes the nearest height among all
        // sizes.
        if (optimalSize == null) {
            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            minHeightDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (this.camera != null) {
            supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            supportedPictureSizes = this.camera.getParameters().getSupportedPictureSizes();
            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                int curPixelCount = supportedPictureSizes.get(i).width * supportedPictureSizes.get(i).height;
                // The ratio test uses integer division, so it keeps sizes whose width is at least
                // the height but less than twice it. For example, 1920/1080 = 1 is kept, while
                // 1080/1920 = 0 and 4000/1500 = 2 are dropped.
                if ((supportedPictureSizes.get(i).width / supportedPictureSizes.get(i).height) == 1 && (curPixelCount <= maxPixelCount && supportedPictureSizes.get(i).width <= 4096 && supportedPictureSizes.get(i).height <= 4096)) {
                    validPictureSizes.add(supportedPictureSizes.get(i));
                }
            }
            Collections.sort(validPictureSizes, sizeComparator);
            // After the ascending sort, the last valid size is the one with the most pixels.
            pictureSize = validPictureSizes.get(validPictureSizes.size() - 1);
            // Forces a new measure pass, so onMeasure can pick a preview size from the list just
            // read.
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed && getChildCount() > 0) {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null) {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }
            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth) {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            } else {
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // We purposely disregard child measurements because act as a
        // wrapper to a SurfaceView that centers the camera preview instead
        // of stretching it.
        final int width = CameraPreviewActivity.previewWidth;
        final int height = CameraPreviewActivity.previewHeight;
        setMeasuredDimension(width, height);
        if (supportedPreviewSizes != null) {
            previewSize = findBestSize(supportedPreviewSizes, width, height);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // previewSize comes from onMeasure and pictureSize from setCamera. Both must already
            // be set when a camera is present.
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            requestLayout();
            camera.setParameters(parameters);
            // Important: Call startPreview() to start updating the preview surface. Preview must be started before you
            // can take a picture.
            camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                // If this throws IOException the exception is dropped, and the preview has no
                // display attached.
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            // Silent exit
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Only the preview stops here; the camera object itself is left to its owner.
            camera.stopPreview();
        }
    }
}
