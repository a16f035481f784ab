/*
 * Region list rows showing each province's getName, built on NameListAdapter.
 */
package com.zalrilio.testbank.login;

import android.content.Context;

import com.zalrilio.testbank.login.entity.DataEntity;

import java.util.List;

/**
 * 省份列表：每行显示省名
 */
public class DataAdapter extends NameListAdapter<DataEntity> {
    public DataAdapter(Context context, List<DataEntity> list) {
        super(context, list);
    }

    @Override
    protected String getName(DataEntity item) {
        return item.getName();
    }
}
