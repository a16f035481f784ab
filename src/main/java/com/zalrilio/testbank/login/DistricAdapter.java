/*
 * Region list rows showing each district's getDistrictName, built on NameListAdapter.
 */
package com.zalrilio.testbank.login;

import android.content.Context;

import com.zalrilio.testbank.login.entity.DistrictEntity;

import java.util.List;

/**
 * 区县列表：每行显示区县名
 */
public class DistricAdapter extends NameListAdapter<DistrictEntity> {
    public DistricAdapter(Context context, List<DistrictEntity> list) {
        super(context, list);
    }

    @Override
    protected String getName(DistrictEntity item) {
        return item.getDistrictName();
    }
}
