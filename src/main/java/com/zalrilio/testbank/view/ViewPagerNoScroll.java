/*
 * ViewPager that ignores touch input: it never intercepts or consumes events. Children still
 * receive their touches, and pages change only through code.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手势左右滑动的 ViewPager，只能由代码 setCurrentItem 翻页（答题模式：做完一题才进下一题）。
 */
public class ViewPagerNoScroll extends ViewPager {

    public ViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
