package com.zalrilio.testbank.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.entity.DistrictEntity;

import java.util.List;

/**
 * 区县列表：每行显示区县名
 */
public class DistricAdapter extends BaseAdapter {
    private List<DistrictEntity> list;
    private LayoutInflater inflater;

    public DistricAdapter(Context context, List<DistrictEntity> list) {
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
        tvName.setText(list.get(position).getDistrictName());
        return convertView;
    }
}
