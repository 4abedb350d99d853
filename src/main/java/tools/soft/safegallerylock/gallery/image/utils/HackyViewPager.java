/*
 * A ViewPager that catches IllegalArgumentException thrown by the base class's touch interception
 * and treats that event as not intercepted.
 */
package tools.soft.safegallerylock.gallery.image.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException x) {
			// touch errors from the base class are ignored
			x.printStackTrace();
			// Returning false leaves the failed event with the child views instead of claiming it
			// for paging.
			return false;
		}
	}
}
