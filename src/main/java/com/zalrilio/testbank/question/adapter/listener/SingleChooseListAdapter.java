/*
 * Renders text choices as list rows, each with the option letter from answer, passed through
 * StrUtil.specialToNormal, and the option text from photo. Rows are recycled through a ViewHolder
 * cached in the view's tag. The row colour is derived on every redraw from the commit flag and the
 * item's isRight and isUserClick flags. The caller sets those flags and then calls upDateList or
 * notifyDataSetChanged to repaint.
 */
package com.zalrilio.testbank.question.adapter.listener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.utils.StrUtil;

import java.util.List;

/**
 * 文字选择适配器（SingleChooseGridAdapter 的列表版）：每行是选项字母 answer 和内容 photo。
 */
public class SingleChooseListAdapter extends BaseAdapter {

    private List<UserAnswerItem> mDatas;

    private Context mContext;

    private boolean isFirst = true;
    /**
     * Read by getView on each redraw; changing it repaints existing rows only after the next
     * notifyDataSetChanged or upDateList.
     */
    private boolean isCommit;

    public SingleChooseListAdapter(Context mContext, List<UserAnswerItem> mDatas) {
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            // The holder is stored in the tag so recycled rows skip the findViewById lookups on
            // later calls.
            view = View.inflate(mContext, R.layout.item_single_seclect_listview, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The list is read again for each call, so rows follow a list swapped in by upDateList.
        UserAnswerItem userAnswerItem = mDatas.get(i);
        viewHolder.tvOption.setText(StrUtil.specialToNormal(userAnswerItem.answer));
        viewHolder.tvContent.setText(userAnswerItem.photo);

        // 与 SingleChooseGridAdapter 相同：提交后正确答案绿色、选错的红色；提交前选中的蓝色。
        if (userAnswerItem.isRight && isCommit) { //正确答案
            viewHolder.llOption.setBackgroundResource(R.drawable.btn_green_round_10);
            viewHolder.tvOption.setBackgroundResource(R.drawable.circle_green_rim_white);
            viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (userAnswerItem.isUserClick && isCommit) { //错误答案
            viewHolder.llOption.setBackgroundResource(R.drawable.btn_red_round_10);
            viewHolder.tvOption.setBackgroundResource(R.drawable.circle_red_rim_white);
            viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (userAnswerItem.isUserClick) { //用户选择答案
            viewHolder.llOption.setBackgroundResource(R.drawable.btn_blue_round_10);
            viewHolder.tvOption.setBackgroundResource(R.drawable.circle_blue_rim_white);
            viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.white));
            viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            // Every attribute is reset here because a recycled row may still carry the colours of
            // a highlighted state.
            viewHolder.llOption.setBackgroundResource(R.drawable.btn_white_round_10);
            viewHolder.tvOption.setBackgroundResource(R.drawable.circle_white_rim_blue);
            viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.select_blue_color));
            viewHolder.tvContent.setTextColor(mContext.getResources().getColor(R.color.black));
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

    private class ViewHolder {

        private TextView tvOption;
        private TextView tvContent;
        private RelativeLayout llOption;

        public ViewHolder(View view) {
            tvOption = (TextView) view.findViewById(R.id.tv_option);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            llOption = (RelativeLayout) view.findViewById(R.id.ll_option);
        }
    }
}
