/*
 * Feeds a grid of picture answer options, one cell per UserAnswerItem, labelling each cell with a
 * letter and loading its photo from the question resource address. getView chooses each cell's
 * colours from the item's isRight and isUserClick flags together with the adapter-wide isCommit
 * flag. To change the marking, a caller updates the items or calls setCommit and then redraws the
 * grid; upDateList calls notifyDataSetChanged, but setCommit does not.
 */
package com.zalrilio.testbank.question.adapter.listener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.utils.SystemUtils;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import java.util.List;

/**
 * 图赛选择适配器
 */
public class SingleChooseGridAdapter extends BaseAdapter {

    /**
     * Backing list that getCount, getItem and getView all index into; upDateList replaces it with
     * a new list.
     */
    private List<UserAnswerItem> mDatas;

    private Context mContext;

    /**
     * Letter labels chosen by position, so cell 0 shows A and cell 5 shows F; the six letters
     * cover positions 0 to 5.
     */
    private static String options[] = { "A", "B", "C", "D", "E", "F" };

    private boolean isFirst = true;
    /**
     * While true, getView shows right answers in green and wrongly picked ones in red instead of
     * the plain picked and unpicked colours.
     */
    private boolean isCommit;

    public SingleChooseGridAdapter(Context mContext, List<UserAnswerItem> mDatas) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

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
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A holder is built only for a newly inflated cell; a recycled cell reuses the holder
        // stored in its tag, which skips the view lookups.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_single_choose_p, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tvAnswerOption.setText(options[i]);

        ViewGroup.LayoutParams layoutParams = viewHolder.imgAnswer.getLayoutParams();
        // Square image about half the screen wide minus a 27 dp margin; on a 1080-pixel-wide
        // screen where dip2px returns 81, this gives 540 - 81 = 459 by 459 pixels.
        layoutParams.width = (SystemUtils.getScreentWidth(mContext) / 2 - SystemUtils.dip2px(mContext, 27));
        layoutParams.height = layoutParams.width;

        // The item's photo name is appended to the resource base address to form the image URL.
        String url = RequestAddress.GET_QUESTION_RESOURCE + mDatas.get(i).photo;

        viewHolder.imgAnswer.setUrl(url);
        viewHolder.imgAnswer.loadImage(url);

        UserAnswerItem userAnswerItem = mDatas.get(i);

        // Branch order sets priority. After commit, a right answer is green whether or not it was
        // picked, and a picked wrong answer is red. Before commit, a picked answer is blue, and
        // anything else is white. Each branch sets the cell background, the letter background and
        // the letter colour, so a recycled cell never keeps a previous item's look.
        if (userAnswerItem.isRight && isCommit) { //正确答案
            viewHolder.rlAnswer.setBackgroundResource(R.drawable.btn_green_round_10);
            viewHolder.tvAnswerOption.setBackgroundResource(R.drawable.circle_green_rim_white);
            viewHolder.tvAnswerOption.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else if (userAnswerItem.isUserClick && isCommit) { //错误答案
            viewHolder.rlAnswer.setBackgroundResource(R.drawable.btn_red_round_10);
            viewHolder.tvAnswerOption.setBackgroundResource(R.drawable.circle_red_rim_white);
            viewHolder.tvAnswerOption.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else if (userAnswerItem.isUserClick) { //用户选择答案
            viewHolder.tvAnswerOption.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvAnswerOption.setBackgroundResource(R.drawable.circle_blue_rim_white);
            viewHolder.rlAnswer.setBackgroundResource(R.drawable.btn_blue_round_10);
        }
        else {
            viewHolder.tvAnswerOption.setBackgroundResource(R.drawable.circle_white_rim_blue);
            viewHolder.tvAnswerOption.setTextColor(mContext.getResources().getColor(R.color.select_blue_color));
            viewHolder.rlAnswer.setBackgroundResource(R.drawable.btn_white_round_10);
        }

        return view;
    }

    public void upDateList(List<UserAnswerItem> list) {
        this.mDatas = list;
        // Redraws every visible cell from the new list.
        notifyDataSetChanged();
    }

    private class ViewHolder {

        private CustomImageViewGroup imgAnswer;
        private TextView tvAnswerOption;
        private RelativeLayout rlAnswer;

        public ViewHolder(View view) {
            imgAnswer = (CustomImageViewGroup) view.findViewById(R.id.iv_answer);
            tvAnswerOption = (TextView) view.findViewById(R.id.tv_answer_option);
            rlAnswer = (RelativeLayout) view.findViewById(R.id.rl_answer_item);
        }
    }
}
