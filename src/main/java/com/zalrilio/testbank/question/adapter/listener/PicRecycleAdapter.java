/*
 * Lists the items to be ordered in an ordering question, each with a one-based number. mType picks
 * one of two displays for the item's photo field. In image mode photo is a resource file name
 * loaded from the question resource address. Otherwise photo is shown as text.
 */
package com.zalrilio.testbank.question.adapter.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.entity.UserAnswerItem;
import com.zalrilio.testbank.view.CustomImageViewGroup;

import java.util.List;

/**
 * 排序题要排的各项，前面标序号：mType 1 为文字（photo），mType 2 为图片（photo 为题目资源文件名）。
 */
public class PicRecycleAdapter extends RecyclerView.Adapter<PicRecycleAdapter.ViewHolder> {

    private Context mContext;
    private List<UserAnswerItem> mDatas;
    /**
     * Only the value 2 selects image mode; any other value, not just 1, falls through to text
     * mode.
     */
    private int mType;

    public PicRecycleAdapter(Context mContext, List<UserAnswerItem> mDatas, int mType) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mType = mType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pic_recycle, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Position 0 is numbered 1.
        viewHolder.tvNum.setText(String.valueOf(position + 1));
        String content = mDatas.get(position).photo;
        if (mType == 2) {
            // Both views' visibility is set in each branch because a recycled holder may last have
            // shown the other kind.
            viewHolder.tvText.setVisibility(View.GONE);
            viewHolder.ivPic.setVisibility(View.VISIBLE);
            String url = RequestAddress.GET_QUESTION_RESOURCE + content;
            viewHolder.ivPic.setUrl(url);
            viewHolder.ivPic.loadImage(url);
        } else {
            viewHolder.ivPic.setVisibility(View.GONE);
            viewHolder.tvText.setVisibility(View.VISIBLE);
            viewHolder.tvText.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; there is no null check here.
        return mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvNum;
        TextView tvText;
        CustomImageViewGroup ivPic;

        ViewHolder(View view) {
            super(view);
            tvNum = (TextView) view.findViewById(R.id.tv_pic_num);
            tvText = (TextView) view.findViewById(R.id.tv_pic_text);
            ivPic = (CustomImageViewGroup) view.findViewById(R.id.iv_pic);
        }
    }
}
