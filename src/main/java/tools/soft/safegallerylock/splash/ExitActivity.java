/*
 * Shows the exit app list from the static AppConfig.exitItems. While the screen is resumed, a
 * NetworkChangeReceiver is registered, and it calls onNetworkChanged, which asks AppLoader for the
 * list only while the list is empty. onAppsLoaded stores what arrives back into AppConfig and
 * refreshes the adapter. Quit and Stay both end in onClick.
 */
package tools.soft.safegallerylock.splash;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.gallery.gallerylock.PasswordLockActivity;
import tools.soft.safegallerylock.splash.adapter.SplashAdapter;
import tools.soft.safegallerylock.splash.common.AppConfig;
import tools.soft.safegallerylock.splash.model.AppInfo;
import tools.soft.safegallerylock.splash.network.AppLoader;
import tools.soft.safegallerylock.splash.receiver.NetworkChangeReceiver;

/**
 * Exit screen, started by MainActivity for request 1010. It shows the exit app list and asks
 * whether to quit: quit returns RESULT_OK, which finishes MainActivity; stay returns
 * RESULT_CANCELED. Both set ignorePauseLock, so MainActivity does not relock.
 */
public class ExitActivity extends PasswordLockActivity implements AppLoader.AppsListener,
        View.OnClickListener {

    private SplashAdapter adapter;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView appList = (RecyclerView) findViewById(R.id.exitAppList);
        appList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with whatever the static list already holds, which may be empty until a fetch
        // succeeds.
        adapter = new SplashAdapter(this, AppConfig.exitItems);
        appList.setAdapter(adapter);
        findViewById(R.id.btnExitQuit).setOnClickListener(this);
        findViewById(R.id.btnExitStay).setOnClickListener(this);
    }

    /**
     * Called by NetworkChangeReceiver. The exit list is fetched only while it is still empty.
     */
    public void onNetworkChanged() {
        if (AppConfig.isNetworkAvailable(this) && AppConfig.exitItems.size() <= 0) {
            // The true flag marks this as the exit request, and onAppsLoaded acts only on
            // callbacks with isExit set.
            new AppLoader().fetchApps(this, "app_link/tools_exit/", true);
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> items, boolean isExit) {
        if (isExit) {
            if (items != null) {
                // Kept in the static field, so later openings show the list without fetching it
                // again.
                AppConfig.exitItems = items;
            } else {
                // A null result becomes an empty list, so the next network change fetches again.
                AppConfig.exitItems = new ArrayList<AppInfo>();
            }
            adapter.setItems(AppConfig.exitItems);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnExitQuit) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        ignorePauseLock = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the Stay path and returns RESULT_CANCELED.
        onClick(findViewById(R.id.btnExitStay));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so
        // registrations stay paired.
        networkReceiver = new NetworkChangeReceiver(this);
        this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }
}
