/*
 * Stores the chosen style colour as an int under pref_key_style in the shared PrefsStore. init
 * must run before getInstance, which otherwise throws IllegalStateException. Each init call
 * replaces the instance.
 */
package tools.soft.safegallerylock.gallery.util;

import android.content.Context;

public class ThemeSettings {

	private static ThemeSettings instance;
	private static PrefsStore prefs;

	public static ThemeSettings getInstance() {
		if (instance == null) {
			throw new IllegalStateException(String.format("%s is not initialized, call Init(..) method first.", 
					ThemeSettings.class.getSimpleName()));
		}
		return instance;
	}
	
	public static void init(Context context) {
		instance = new ThemeSettings();
		prefs = PrefsStore.getInstance(context);
	}
	
	public void setStyle(int color) {
		prefs.putInt("pref_key_style", color);
	}
	
	public int getStyle() {
		return prefs.getInt("pref_key_style", -26624);
	}
}
