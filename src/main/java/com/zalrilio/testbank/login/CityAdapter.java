package com.zalrilio.testbank.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.entity.CityEntity;

import java.util.List;

/**
 * 城市列表：每行显示城市名
 */
public class CityAdapter extends BaseAdapter {
    private List<CityEntity> list;
    private LayoutInflater inflater;

    public CityAdapter(Context context, List<CityEntity> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_data_list, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(list.get(position).getCityName());
        return convertView;
    }
}
