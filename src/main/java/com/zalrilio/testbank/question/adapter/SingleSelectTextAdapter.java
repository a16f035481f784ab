/*
 * Shows single-choice options, each with a label from `title2` and its item's `photo`. Colours
 * follow the click before commit and correctness afterwards. A new row is inflated on every call,
 * so nothing carries over between positions. `setCommit` does not redraw; the owner must notify
 * the adapter afterwards.
 */
package com.zalrilio.testbank.question.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;

import java.util.ArrayList;

public class SingleSelectTextAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserAnswerItem> list;
    private LayoutInflater inflater;
    private final String[] title2;
    /**
     * 备课单元
     */
    private String unit;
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
     * `title2` is indexed by row position, so it needs at least as many entries as the list.
     */
    public SingleSelectTextAdapter(Context context, ArrayList<UserAnswerItem> list, String[] title2) {
        this.context = context;
        this.list = list;
        this.title2 = title2;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        UserAnswerItem item = (UserAnswerItem) list.get(i);

        // The recycled view is ignored, so each row starts from the layout's defaults. That is why
        // the white branch below sets only the container and content colours.
        view = inflater.inflate(R.layout.item_single_seclect_listview, null, false);

        TextView tvContent3 = (TextView) view.findViewById(R.id.tv_content);
        TextView tvOptions = (TextView) view.findViewById(R.id.tv_option);
        RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.ll_option);

        //选项标号
        tvOptions.setText(title2[i]);
        //题干内容
        tvContent3.setText(list.get(i).photo);


        //是否提交答案 答案正确与否
        if (item.isRight && isCommit) {
            // Checked first, so a correct option turns green after commit whether or not it was
            // clicked.
            ll.setBackgroundResource(R.drawable.btn_green_round_10);
            tvOptions.setBackgroundResource(R.drawable.circle_green_rim_white);
            tvOptions.setTextColor(context.getResources().getColor(R.color.white));
            tvContent3.setTextColor(context.getResources().getColor(R.color.white));
        } else if (item.isUserClick && isCommit) {
            // Reached only for a clicked option that is not right, i.e. the wrong pick turns red.
            // For example, with A right and B clicked, after commit A is green, B red, and the
            // rest white.
            ll.setBackgroundResource(R.drawable.btn_red_round_10);
            tvOptions.setBackgroundResource(R.drawable.circle_red_rim_white);
            tvOptions.setTextColor(context.getResources().getColor(R.color.white));
            tvContent3.setTextColor(context.getResources().getColor(R.color.white));
        } else if (item.isUserClick) {
            // Before commit the clicked option is blue with white text. After commit this branch
            // is reached only by a clicked `isRight` option, which already matched green.
            ll.setBackgroundResource(R.drawable.btn_blue_round_10);
            tvOptions.setBackgroundResource(R.drawable.circle_blue_rim_white);
            tvOptions.setTextColor(context.getResources().getColor(R.color.white));
            tvContent3.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            ll.setBackgroundResource(R.drawable.btn_white_round_10);
            // Unclicked options, and after commit any option neither right nor clicked, get a
            // white box with black content text.
            tvContent3.setTextColor(context.getResources().getColor(R.color.black));
        }

        return view;
    }
}
