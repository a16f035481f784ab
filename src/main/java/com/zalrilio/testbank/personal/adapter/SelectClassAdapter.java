/*
 * ListView adapter for joinable classes. Each row inflates item_select_class and shows the class
 * name and its school name from the ClassEntity at that position.
 */
package com.zalrilio.testbank.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.ClassEntity;

import java.util.ArrayList;

/**
 * 可加入的班级：每行显示班级名和学校名。
 */
public class SelectClassAdapter extends BaseAdapter {
    private ArrayList<ClassEntity> items;
    private LayoutInflater inflater;

    public SelectClassAdapter(Context context, ArrayList<ClassEntity> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view. Both text fields are set every time,
        // so reused rows never show stale values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_class, parent, false);
        }
        ClassEntity entity = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_class_name)).setText(entity.getClassName());
        ((TextView) convertView.findViewById(R.id.tv_school_name)).setText(entity.getSchoolName());
        return convertView;
    }
}
