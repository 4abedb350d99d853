// Stand-in for the material library demo app's CustomViewPager: a plain support ViewPager usable from XML.
package com.rey.material.demo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
