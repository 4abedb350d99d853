/*
 * TextView that applies a font loaded from the app's assets in all three constructors, so the font
 * is set whether the view is built in code or inflated from XML. Each instance creates its own
 * Typeface from the asset file, and onDraw only defers to TextView.
 */
package tools.soft.safegallerylock.splash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "MONTSERRATALTERNATES-REGULAR.OTF"));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "MONTSERRATALTERNATES-REGULAR.OTF"));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "MONTSERRATALTERNATES-REGULAR.OTF"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
