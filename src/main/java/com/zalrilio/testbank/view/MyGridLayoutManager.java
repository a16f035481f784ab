package com.zalrilio.testbank.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 让 wrap_content 的 RecyclerView 包住全部子项的网格布局管理器（放在 ScrollView 里用）。
 * support 28 的 GridLayoutManager 开启了 auto-measure，wrap_content 时会量出每一行，
 * 这里不需要再重写 onMeasure。
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
