package com.zalrilio.testbank.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 题库浏览用的 ViewPager，带自己的 OnPageChangeListener 类型（用继承来的 setOnPageChangeListener 设置）。
 * <p>
 * setOffscreenPageLimit(0) 在 support ViewPager 里按 1 处理：当前页左右各保留一页。
 * 题目页正依赖这一点——翻页时 QuestionBankActivity 发 ActivityEvent 109，
 * 由刚离开的相邻页（index±1）保存答案，所以离开的那一页此时必须还在。
 */
public class NoPreloadViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
