/*
 * Fills a grid of answer cells from `UserAnswerItem` entries. An entry whose `photo` contains "_"
 * shows a stem, a position number and the chosen option from `photo2`; any other entry shows
 * `photo` as plain text. Option backgrounds come from `photo2` and `isUserClick` until
 * `setCommit(true)`, then from `isRight` alone. `setCommit` does not refresh the grid, so the
 * owner must call `notifyDataSetChanged` or `updateList` afterwards.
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
import com.zalrilio.testbank.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneText1Adapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserAnswerItem> list;
    /**
     * Labels picked by the marker character at the end of the stem. Ten of the eleven are
     * reachable, as `title[0]` to `title[9]`.
     */
    private String[] title = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    private LayoutInflater inflater;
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


    /**
     * The flag is only stored and returned here; nothing in this adapter reads it.
     */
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

    public SceneText1Adapter(Context context, ArrayList<UserAnswerItem> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list; with a list, `i` must be in range.
        return list != null ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {

            // Passing no parent makes the inflater ignore the layout parameters on the row's root
            // element.
            view = inflater.inflate(R.layout.item_scene_gridview, null, false);
            viewHolder = new ViewHolder();
            viewHolder.scene = (RelativeLayout) view.findViewById(R.id.rl_scene);
            viewHolder.tvContent1 = (TextView) view.findViewById(R.id.tv_text1);
            viewHolder.tvContent2 = (TextView) view.findViewById(R.id.tv_text2);
            viewHolder.numOptions = (TextView) view.findViewById(R.id.num_option);
            viewHolder.tvOptions = (TextView) view.findViewById(R.id.tv_text3);


            // Visibility is chosen when a view is first inflated and set again below for each row
            // bound to it.
            if (list.get(i).photo.contains("_")) {
                viewHolder.tvContent1.setVisibility(View.GONE);
                viewHolder.scene.setVisibility(View.VISIBLE);
            } else {
                viewHolder.scene.setVisibility(View.GONE);
                viewHolder.tvContent1.setVisibility(View.VISIBLE);
            }


            // The holder is kept as the view's tag so recycled views skip the lookups above.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        if (list.get(i).photo.contains("_")) {
            viewHolder.tvContent1.setVisibility(View.GONE);
            viewHolder.scene.setVisibility(View.VISIBLE);
            // Only the first "_"-separated piece is used. Its last character is the marker and the
            // rest is the stem, e.g. "abcX" gives stem "abc" and marker "X". The piece must be
            // non-empty, or `length() - 1` is negative and `substring` throws.
            List<String> choiceList = StrUtil.getList(list.get(i).photo, "_");
            String str = choiceList.get(0).toString();
            //设置题干内容
            viewHolder.tvContent2.setText(str.substring(0, str.length() - 1));
            //设置选项序号
            if (str.substring(str.length() - 1, str.length()).equals("\u2460")) {
                viewHolder.numOptions.setText(title[0]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2461")) {
                viewHolder.numOptions.setText(title[1]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2462")) {
                viewHolder.numOptions.setText(title[2]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2463")) {
                viewHolder.numOptions.setText(title[3]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2464")) {
                viewHolder.numOptions.setText(title[4]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2465")) {
                viewHolder.numOptions.setText(title[5]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2466")) {
                viewHolder.numOptions.setText(title[6]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2467")) {
                viewHolder.numOptions.setText(title[7]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2468")) {
                viewHolder.numOptions.setText(title[8]);
            } else if (str.substring(str.length() - 1, str.length()).equals("\u2469")) {
                viewHolder.numOptions.setText(title[9]);
            }
            // `photo2` holds the option filled into the blank.
            viewHolder.tvOptions.setText(list.get(i).photo2);
        } else {
            viewHolder.scene.setVisibility(View.GONE);
            viewHolder.tvContent1.setVisibility(View.VISIBLE);
            // Plain rows set only the text. `tvContent2`, `numOptions` and `tvOptions` stay hidden
            // inside `scene` with their old contents.
            viewHolder.tvContent1.setText(list.get(i).photo);
        }

        // `photo2` must be non-null. Exactly one space marks a blank option: unclicked and
        // non-blank is blue, clicked is aqua, otherwise white.
        if (!list.get(i).photo2.equals(" ") && !list.get(i).isUserClick) {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_blue_round_10);
        } else if (list.get(i).isUserClick) {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_aqua_round_10);
        } else {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_white_round_10);
        }

        //添加选项背景
        if (list.get(i).isRight && isCommit) {
            // After commit clicks no longer count: each option is green if `isRight`, else red.
            // Before commit the same blue, aqua and white rules apply.
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_green_round_10);
        } else if (isCommit) {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_red_round_10);
        } else if (!list.get(i).photo2.equals(" ") && !list.get(i).isUserClick && !isCommit) {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_blue_round_10);
        } else if (list.get(i).isUserClick && !isCommit) {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_aqua_round_10);
        } else {
            viewHolder.tvOptions.setBackgroundResource(R.drawable.btn_white_round_10);
        }

        return view;
    }

    public class ViewHolder {
        public TextView tvContent1, tvContent2, tvContent3, numOptions, tvOptions;
        public RelativeLayout scene;
    }
}
