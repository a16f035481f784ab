/*
 * Renders the letter cards that can be placed in an ordering question's slots. Each card shows its
 * option text, blue with white text once used and white with dark text otherwise. Callers repaint
 * the cards by passing a list to upDateList.
 */
package com.zalrilio.testbank.question.adapter.listener;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.OptionTab;

import java.util.List;

/**
 * 排序题可选的字母卡：显示 option，已用（isClick）为蓝色。
 */
public class OptionTabAdapter extends BaseAdapter {

    private List<OptionTab> mDatas;
    private Context mContext;

    public OptionTabAdapter(Context mContext, List<OptionTab> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check here.
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_option_tab, viewGroup, false);
        }
        TextView tvOption = (TextView) view.findViewById(R.id.tv_option_tab);
        OptionTab tab = mDatas.get(i);
        tvOption.setText(tab.option);
        // Both background and text colour are set in each branch because a recycled cell may
        // arrive carrying the other state's colours.
        if (tab.isClick) {
            tvOption.setBackgroundResource(R.drawable.btn_blue_round_5);
            tvOption.setTextColor(Color.WHITE);
        } else {
            tvOption.setBackgroundResource(R.drawable.btn_white_round_5);
            tvOption.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }

    /**
     * 持有传入的列表本身并重画。
     */
    public void upDateList(List<OptionTab> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }
}
