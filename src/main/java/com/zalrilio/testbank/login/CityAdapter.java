/*
 * Region list rows showing each city's getCityName, built on NameListAdapter.
 */
package com.zalrilio.testbank.login;

import android.content.Context;

import com.zalrilio.testbank.login.entity.CityEntity;

import java.util.List;

/**
 * 城市列表：每行显示城市名
 */
public class CityAdapter extends NameListAdapter<CityEntity> {
    public CityAdapter(Context context, List<CityEntity> list) {
        super(context, list);
    }

    @Override
    protected String getName(CityEntity item) {
        return item.getCityName();
    }
}
