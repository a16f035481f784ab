/*
 * Grid adapter for the letter cells used by scenario and matching questions. Cell i shows
 * letters[i] and is drawn blue with white text when list[i].isUserClick is true, otherwise white
 * with dark text. The item count comes from list, so letters must have at least as many entries.
 * The isFirst flag is only stored and exposed to callers.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;

import java.util.ArrayList;

/**
 * 可选字母的格子（情景题、匹配题）：第 i 格显示 letters[i]，list[i].isUserClick 为已选用（蓝色）。
 */
public class ItemOptionAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<UserAnswerItem> list;
    private final ArrayList<String> letters;
    /**
     * 是否还没选过字母
     */
    private boolean isFirst = true;

    public ItemOptionAdapter(Context context, ArrayList<UserAnswerItem> list, ArrayList<String> letters) {
        this.context = context;
        this.list = list;
        this.letters = letters;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    /**
     * Replaces the state list and redraws every cell with the new isUserClick values. The letters
     * stay the same.
     */
    public void updateList(ArrayList<UserAnswerItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_option_tab, viewGroup, false);
        }
        TextView tvLetter = (TextView) view.findViewById(R.id.tv_option_tab);
        // Indexes letters with the same position as list; with 4 list items but 3 letters, cell 3
        // throws IndexOutOfBoundsException.
        tvLetter.setText(letters.get(i));
        // Both branches set the background and the text color, so reused cells always reflect the
        // current selection.
        if (list.get(i).isUserClick) {
            tvLetter.setBackgroundResource(R.drawable.btn_blue_round_5);
            tvLetter.setTextColor(Color.WHITE);
        } else {
            tvLetter.setBackgroundResource(R.drawable.btn_white_round_5);
            tvLetter.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }
}
