/*
 * Both touch hooks check the flag first, so while it is false ViewPager never receives touches and
 * never takes them from its children; paging from code through setCurrentItem still works.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

// a ViewPager whose swipe between pages can be turned on and off (off until enabled)
public class CustomViewPager extends ViewPager {
    private Boolean pagingEnabled = Boolean.FALSE;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null argument makes the next touch throw when the flag is unboxed.
     */
    public void setPagingEnabled(Boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
