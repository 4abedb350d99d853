package tools.soft.safegallerylock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import catalog.CatalogServer;
import tools.soft.safegallerylock.gallery.gallerylock.LoginActivity;
import tools.soft.safegallerylock.splash.common.AppConfig;

/** The start: the manifest's Application, then the launcher, LoginActivity; prints its texts and saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsCreatePinScreen() throws Exception {
        CatalogServer server = CatalogServer.start(0, new File("stubs/catalog"));
        try {
            AppConfig.BASE_URL = server.baseUrl();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("First screen:" + texts);
            save(root, new File("target/start.png"));
            ViewGroup keys = activity.findViewById(R.id.keyContainer);
            assertEquals(12, keys.getChildCount());
            assertEquals(activity.getString(R.string.create_password_4_8),
                    ((TextView) activity.findViewById(R.id.txtDisplay)).getText().toString());
        } finally {
            server.stop();
        }
    }

    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    static void save(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
