/*
 * Loads AppConfig.privacyLink into a WebView; leaving with back also sets ignorePauseLock, as the
 * other secondary screens do.
 */
package tools.soft.safegallerylock.splash;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.splash.common.AppConfig;

/**
 * Privacy policy page opened from the drawer: a WebView showing AppConfig.privacyLink.
 */
public class WebActivityp extends PasswordLockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webp);
        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps navigated links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConfig.privacyLink);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ignorePauseLock = true;
    }
}
