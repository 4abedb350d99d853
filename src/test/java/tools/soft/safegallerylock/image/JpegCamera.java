package tools.soft.safegallerylock.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, except that focusing succeeds and a shot delivers a real 64x48 JPEG, as a device does; as on
 * a device, a shot stops the preview (a focus or shot before it starts again fails) and open() without a back camera
 * gives null. */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    @RealObject private Camera camera;
    private boolean shot;

    @Implementation
    protected static Camera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return Camera.open(i);
        }
        return null;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        shot = false;
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        if (shot) throw new RuntimeException("autoFocus failed");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        if (shot) throw new RuntimeException("takePicture failed");
        shot = true;
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
    }
}
