// Stand-in for the material library demo app's ripple layout: a RelativeLayout with the library's touch ripple as
// background. Once a listener is set it is clickable, and a click reports the layout to the listener.
package com.rey.material.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rey.material.R;
import com.rey.material.drawable.RippleDrawable;
import com.rey.material.util.ViewUtil;
import com.rey.material.widget.RippleManager;

public class RippleView extends RelativeLayout {

    /** Told when the layout has been tapped. */
    public interface OnRippleCompleteListener {
        void onComplete(RippleView view);
    }

    private final RippleManager rippleManager = new RippleManager();

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtil.setBackground(this, new RippleDrawable.Builder(context, R.style.Material_Drawable_Ripple_Touch)
                .backgroundDrawable(getBackground()).build());
    }

    public void setOnRippleCompleteListener(final OnRippleCompleteListener listener) {
        rippleManager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComplete(RippleView.this);
            }
        });
        setOnClickListener(rippleManager);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        return isClickable() && rippleManager.onTouchEvent(this, event) || result;
    }
}
