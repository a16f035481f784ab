/*
 * Shared ListView adapter for the province, city and district pickers. Each row inflates
 * item_data_list and shows the text returned by the subclass's getName for that position.
 */
package com.zalrilio.testbank.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;

import java.util.List;

/**
 * 地区列表：每行显示一个名字，由子类取出
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
    private List<T> list;
    private LayoutInflater inflater;

    public NameListAdapter(Context context, List<T> list) {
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
        // Uses the position as the id, so ids carry no meaning beyond the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view to reuse. A reused row always gets
        // its text overwritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_data_list, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        tvName.setText(getName(list.get(position)));
        return convertView;
    }

    protected abstract String getName(T item);
}
