package com.zalrilio.testbank.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 让 wrap_content 的 RecyclerView 包住全部子项的纵向布局管理器（放在 ScrollView 里用）。
 * support 28 的 LinearLayoutManager 开启了 auto-measure，wrap_content 时会量出每个子项，
 * 这里不需要再重写 onMeasure。
 */
public class FullLinearLayoutManager extends LinearLayoutManager {

    public FullLinearLayoutManager(Context context) {
        super(context);
    }
}
