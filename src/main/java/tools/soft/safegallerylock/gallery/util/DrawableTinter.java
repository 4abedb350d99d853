/*
 * Recolours drawables with one colour, and also holds two folder names as static strings. The
 * drawable is wrapped for compatibility and given the tint with SRC_IN tint mode. It also gets a
 * SRC_IN colour filter, so its alpha shape stays while every visible pixel takes the colour.
 */
package tools.soft.safegallerylock.gallery.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableTinter {
	public static String oldImagesDir = "OldImages";
	public static String oldVideoDir = "OldVideo";

	public static Drawable tintDrawable(Drawable drawable, int colour) {
		final Drawable wrapped = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(wrapped, colour);
		DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
		wrapped.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
		return wrapped;
	}
	public static Drawable getTintedDrawable(Context context, int id, int colorValue) {
		// Loads the drawable by resource id from the context's resources before tinting it.
		return tintDrawable(context.getResources().getDrawable(id), colorValue);
	}

}
