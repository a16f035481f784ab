/*
 * Renders the answer slots of an ordering question. Each slot shows its one-based number and the
 * letter placed in it. Its colour comes from the commit flag and the item's own flags. The caller
 * changes the items or the commit flag, and a redraw through upDateList or notifyDataSetChanged
 * repaints the slots.
 */
package com.zalrilio.testbank.question.adapter.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;

import java.util.List;

/**
 * 排序题的空位格子：第 i 格标 i+1，显示填进去的字母 answer。
 * 提交后对的绿色、错的红色；提交前当前空位（isUserClick）为浅蓝，已填（isSelect）为蓝，空的为白。
 */
public class OptionAdapter extends BaseAdapter {

    private List<UserAnswerItem> mDatas;
    private Context mContext;
    /**
     * Set through setCommit; getView reads it on each redraw, so existing cells only repaint after
     * the next notifyDataSetChanged or upDateList.
     */
    private boolean isCommit;

    public OptionAdapter(Context mContext, List<UserAnswerItem> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    @Override
    public int getCount() {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_option, viewGroup, false);
            // The arrow is hidden only when a cell is first inflated; recycled cells come from
            // this same path, so it stays hidden.
            view.findViewById(R.id.tv_arrows).setVisibility(View.INVISIBLE);
        }
        TextView tvNum = (TextView) view.findViewById(R.id.num_option);
        TextView tvAnswer = (TextView) view.findViewById(R.id.tv_option);
        UserAnswerItem item = mDatas.get(i);
        // Numbers are one-based: slot 0 shows 1.
        tvNum.setText(String.valueOf(i + 1));
        tvAnswer.setText(item.answer);
        // Once committed, a slot is green or red by isRight alone, so an empty slot shows red. The
        // click and fill flags matter only before commit, and isUserClick outranks isSelect.
        if (isCommit && item.isRight) {
            tvAnswer.setBackgroundResource(R.drawable.btn_green_round_5);
        } else if (isCommit) {
            tvAnswer.setBackgroundResource(R.drawable.btn_red_round_5);
        } else if (item.isUserClick) {
            tvAnswer.setBackgroundResource(R.drawable.btn_aqua_round_5);
        } else if (item.isSelect) {
            tvAnswer.setBackgroundResource(R.drawable.btn_blue_round_5);
        } else {
            tvAnswer.setBackgroundResource(R.drawable.btn_white_round_5);
        }
        return view;
    }

    /**
     * 持有传入的列表本身并重画。
     */
    public void upDateList(List<UserAnswerItem> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }
}
