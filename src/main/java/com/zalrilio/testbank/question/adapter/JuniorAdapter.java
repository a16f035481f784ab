/*
 * Feeds a RecyclerView grid of grammar-topic cells, one per StudyModel, each showing the model's
 * icon resource and a name taken from the JuniorEnum constant at the same position. Taps go to the
 * optional OnItemClickListener, which is set separately after construction. The adapter holds the
 * given list itself, so later changes to that list show up on the next bind.
 */
package com.zalrilio.testbank.question.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.question.entity.StudyModel;
import com.zalrilio.testbank.question.entity.questionEnum.JuniorEnum;

import java.util.List;

/**
 * 小升初首页的语法目录格子：图标 item_iv，名称取 JuniorEnum 里同一位置的 description
 * （列表由 JuniorEnum.getImgList4JuniorEnum 按同样的顺序生成，只填了 item_iv）。
 */
public class JuniorAdapter extends RecyclerView.Adapter<JuniorAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<StudyModel> list;
    /**
     * Null until setOnItemClickListener is called; taps before then are dropped by the check in
     * the click handler.
     */
    private OnItemClickListener onItemClickListener;

    public JuniorAdapter(List<StudyModel> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_junior, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        StudyModel model = list.get(position);
        viewHolder.ivIcon.setImageResource(model.item_iv);
        // The name comes from the position, not from the model, so the list must follow
        // JuniorEnum's declaration order and may not be longer than the enum, or
        // values()[position] throws ArrayIndexOutOfBoundsException.
        viewHolder.tvName.setText(JuniorEnum.values()[position].getDescription());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, not the position captured at bind,
                    // so the index reported stays right after items move without a rebind.
                    onItemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of failing.
        return list != null ? list.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View view) {
            super(view);
            ivIcon = (ImageView) view.findViewById(R.id.iv_junior);
            tvName = (TextView) view.findViewById(R.id.tv_junior_name);
        }
    }
}
