package com.zalrilio.testbank.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.entity.DataEntity;

import java.util.List;

/**
 * 省份列表：每行显示省名
 */
public class DataAdapter extends BaseAdapter {
    private List<DataEntity> list;
    private LayoutInflater inflater;

    public DataAdapter(Context context, List<DataEntity> list) {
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
        tvName.setText(list.get(position).getName());
        return convertView;
    }
}
