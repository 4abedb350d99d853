/*
 * Wraps one SharedPreferences file for simple reads and synchronous writes. getInstance returns a
 * process-wide instance on the file "lock_pattern" in private mode, and whichever overload runs
 * first creates it. The public constructors open any other named file separately. Each put opens
 * an editor, sets one key and commits before returning.
 */
package tools.soft.safegallerylock.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used to store preferences of App.
 */
@SuppressWarnings("deprecation")
public class PrefsStore {

    private SharedPreferences prefs;
    /**
     * Key names offered to callers; PrefsStore itself does not read them.
     */
    public static String keyIsFirstTime="isFirstTime";
    public static String keyLanguage="pref_key_language";
    public static String keyRecoveryAnswer="recovery_ans";
    public static String keyFirstTime="IS_FIRST_TIME";

    /**
     * Shared by both getInstance overloads and created lazily, without locking.
     */
    private static PrefsStore instance=null;
	
	public PrefsStore(Activity activity, String prefName, int mode) {		
		prefs = activity.getSharedPreferences(prefName, mode);		
	}

	public PrefsStore(Context context, String prefName, int mode) {		
		prefs = context.getSharedPreferences(prefName, mode);		
	}
	
	public static PrefsStore getInstance(Activity activity) {
		if(instance==null) {
			instance =  new PrefsStore(activity, "lock_pattern", Context.MODE_PRIVATE);			
		}
		return instance;
	}
	
	public static PrefsStore getInstance(Context context) {
		if(instance==null) {
			instance =  new PrefsStore(context, "lock_pattern", Context.MODE_PRIVATE);			
		}
		return instance;
	}
	
	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}
	
	public String getString(String key, String defaultValue) {		
		return prefs.getString(key, defaultValue);
	}
	
	public boolean contains(String key) {
		return prefs.contains(key);
	}

    public boolean getBoolean(String key,boolean check)
    {
         return prefs.getBoolean(key, check);
    }

	public int putInt(String key, int value) {		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(key, value);
		// commit writes to disk synchronously; the method returns 0 whatever commit reports.
		edit.commit();		
		return 0;
	}
	public int putString(String key, String value) 	{		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();		
		return 0;
	}

    public int putBoolean(String key, boolean value)  {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
        return 0;
    }
}
