/*
 * Reads the current theme's accent and dark primary colours by resolving their attributes through
 * the context's theme, following references. If the lookup throws, it returns the grey rgb(155,
 * 155, 155).
 */
package tools.soft.safegallerylock.gallery.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import tools.soft.safegallerylock.R;

public class ThemeColors {
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getAccentColor(Context ctx) {
		int colorAccent;
		
		try {
			TypedValue typedValue = new TypedValue();

			Theme theme = ctx.getTheme(); 
			theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
			colorAccent = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			// The accent lookup also prints the stack trace, while the dark primary lookup falls
			// back silently.
			colorAccent = Color.rgb(155, 155, 155);
		}
		
		return colorAccent;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getPrimaryDarkColor(Context ctx) {
		int color;

		try {
			TypedValue typedValue = new TypedValue();

			Theme theme = ctx.getTheme(); 
			theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
			color = typedValue.data;
		} catch (Exception e) {
			color = Color.rgb(155, 155, 155);
		}
		
		return color;
	}

}
