package com.zalrilio.testbank.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView 里的 RecyclerView 用的布局管理器，高度要包住全部子项。
 * support 28 的 LinearLayoutManager 开启了 auto-measure，wrap_content 时会量出每个子项，
 * 这里不需要再重写 onMeasure。
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
