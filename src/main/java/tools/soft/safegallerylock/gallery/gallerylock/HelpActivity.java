package tools.soft.safegallerylock.gallery.gallerylock;

import android.os.Bundle;
import android.view.View;

import tools.soft.safegallerylock.R;

/**
 * Help screen opened from the drawer: a text and a back button. Leaving through back sets
 * ignorePauseLock, so the main screen does not relock.
 */
public class HelpActivity extends PasswordLockActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ignorePauseLock = true;
    }

    @Override
    public void onClick(View view) {
        finish();
        ignorePauseLock = true;
    }
}
