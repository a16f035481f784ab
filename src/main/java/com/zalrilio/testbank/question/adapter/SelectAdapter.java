/*
 * Shows a list of options, each labelled `title1[i]` with its item's `photo` as text. The text
 * background shows selection until `setCommit(true)`, then correctness. `setCommit` does not
 * redraw, so the owner must call `notifyDataSetChanged` or `updateList` afterwards.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;

import java.util.ArrayList;

public class SelectAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<UserAnswerItem> list;
    private final String[] title1;
    private LayoutInflater inflater;
    /**
     * 是否初始化
     */
    private boolean isFirst = true;
    /**
     * 是否已提交答案
     */
    private boolean isCommit = false;


    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    public void updateList(ArrayList<UserAnswerItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * `title1` is indexed by row, so it needs at least as many entries as the list has items.
     */
    public SelectAdapter(Context context, ArrayList<UserAnswerItem> list, String[] title1) {
        this.context = context;
        this.list = list;
        this.title1 = title1;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Requires a non-null list and `i` in 0..size-1.
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewholder;
        UserAnswerItem item = (UserAnswerItem) list.get(i);
        if (view == null) {
            view = inflater.inflate(R.layout.item_option, null);
            viewholder = new ViewHolder();
            viewholder.title = (TextView) view.findViewById(R.id.num_option);
            viewholder.text = (TextView) view.findViewById(R.id.tv_option);
            viewholder.arrows = (TextView) view.findViewById(R.id.tv_arrows);
            // Hidden once at inflation and never shown in this adapter, so recycled rows stay
            // hidden too.
            viewholder.arrows.setVisibility(View.INVISIBLE);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }

        viewholder.title.setText(title1[i]);
        viewholder.text.setText(list.get(i).photo);

        // First match wins. After commit: `isRight` is green, others red. Before commit: non-blank
        // unclicked is blue, clicked is aqua, and a `photo` of exactly " " that is unclicked is
        // white. For example, after commit a right but unclicked option is green.
        if (item.isRight && isCommit) {

            viewholder.text.setBackgroundResource(R.drawable.btn_green_round_5);
        } else if (isCommit) {

            viewholder.text.setBackgroundResource(R.drawable.btn_red_round_5);
        } else if (!list.get(i).photo.equals(" ") && !item.isUserClick && !isCommit) {

            viewholder.text.setBackgroundResource(R.drawable.btn_blue_round_5);
        } else if (item.isUserClick && !isCommit) {

            viewholder.text.setBackgroundResource(R.drawable.btn_aqua_round_5);
        } else {

            viewholder.text.setBackgroundResource(R.drawable.btn_white_round_5);
        }

        return view;
    }

    public class ViewHolder {

        public TextView title;
        public TextView text;
        public TextView arrows;
    }
}
