/*
 * Holds process-wide static settings and lists, plus small helpers for checking connectivity and
 * for reading or writing string and boolean preferences. Every preference helper uses one private
 * SharedPreferences file named after the app_name string resource, so a value written by
 * putStringPref or putBooleanPref is read back by the matching getter with the same key.
 */
package tools.soft.safegallerylock.splash.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import tools.soft.safegallerylock.R;
import tools.soft.safegallerylock.splash.model.AppInfo;

public class AppConfig {
    /**
     * Other classes append paths directly to this value, so it must end with a slash.
     */
    public static String BASE_URL = "http://store.example/catalog/service/";
    public static String APP_ID = "YOUR_APP_ID";
    public static String privacyLink = "";
    public static String acLink = "";

    /**
     * These static lists live for the whole process and are shared by every caller.
     */
    public static ArrayList<AppInfo> splashItems = new ArrayList<>();
    public static ArrayList<AppInfo> exitItems = new ArrayList<>();

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A null context or an absent key yields an empty string, so callers cannot tell a stored
     * empty value from a missing one.
     */
    public static String getStringPref(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string
                    .app_name), Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, "");
        }
        return "";
    }


    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously, so the value is stored by the time this method
        // returns.
        editor.commit();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPref(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string
                    .app_name), Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

}
