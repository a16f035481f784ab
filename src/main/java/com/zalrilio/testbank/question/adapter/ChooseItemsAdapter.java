/*
 * RecyclerView adapter for one sub-question's options. Each row shows the option body and is
 * colored by state, with checks done in a fixed order: after commit, right answers turn green and
 * wrong ones red; otherwise a chosen option is blue and the rest are white. Clicks are passed to
 * the listener with the current position, but only until setCommit(true) is called.
 */
package com.zalrilio.testbank.question.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.ChooseItem;
import com.zalrilio.testbank.question.listener.MyItemClickListener;

import java.util.List;

/**
 * 多屏选择题（阅读选择、完形）一个小题的选项列表。
 * 提交前：选中的选项为蓝色；提交后：isRight 为 "true" 的绿色，"false" 的红色，且不再响应点击。
 */
public class ChooseItemsAdapter extends RecyclerView.Adapter<ChooseItemsAdapter.ViewHolder> {

    public List<ChooseItem> list;
    private MyItemClickListener myItemClickListener;
    private boolean isCommit;

    /**
     * @param type 列表样式，调用方只传 3（纵向单选列表）
     */
    public ChooseItemsAdapter(List<ChooseItem> list, MyItemClickListener listener, int type) {
        this.list = list;
        this.myItemClickListener = listener;
    }

    /**
     * Only changes a flag; visible rows keep their colors until they are rebound, for example by
     * updateData or notifyDataSetChanged.
     */
    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    public void updateData(List<ChooseItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_choose_items, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        ChooseItem item = list.get(position);
        viewHolder.tvBody.setText(item.body);
        // The checks run in order. After commit, an option whose isRight is neither "true" nor
        // "false" (for example null) falls through and still shows blue if it was chosen, or white
        // if not.
        if (isCommit && TextUtils.equals(item.isRight, "true")) {
            viewHolder.tvBody.setBackgroundResource(R.drawable.btn_green_round_10);
            viewHolder.tvBody.setTextColor(Color.WHITE);
        } else if (isCommit && TextUtils.equals(item.isRight, "false")) {
            viewHolder.tvBody.setBackgroundResource(R.drawable.btn_red_round_10);
            viewHolder.tvBody.setTextColor(Color.WHITE);
        } else if (item.isChoosed) {
            viewHolder.tvBody.setBackgroundResource(R.drawable.btn_blue_round_10);
            viewHolder.tvBody.setTextColor(Color.WHITE);
        } else {
            // Resets both the background and the text color, so a recycled row does not keep a
            // colored state.
            viewHolder.tvBody.setBackgroundResource(R.drawable.btn_white_round_10);
            viewHolder.tvBody.setTextColor(Color.parseColor("#333333"));
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the tap happens, so options stop responding as soon as the
                // adapter is committed, even before a rebind.
                if (!isCommit) {
                    myItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBody;

        ViewHolder(View view) {
            super(view);
            tvBody = (TextView) view.findViewById(R.id.tv_choose_body);
        }
    }
}
