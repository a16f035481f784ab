/*
 * Plain View subclass with only a context constructor and no behaviour of its own.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.view.View;

/**
 * 连词成句的单词块，只作为 RangeFragment.addChildView 的参数类型出现。
 */
public class MakeSentClickView extends View {

    public MakeSentClickView(Context context) {
        super(context);
    }
}
