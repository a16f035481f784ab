/*
 * RecyclerView adapter for picking a school. Each row shows the school name, and the row at
 * defSelect is drawn with a tinted background and a colored name while all other rows are white
 * with dark text. A tap reports the row's current position to the listener. The listener is
 * expected to call setDefSelect to move the highlight.
 */
package com.zalrilio.testbank.personal.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.login.entity.SchoolEntity;

import java.util.List;

/**
 * 学校列表：每行显示学校名，点中的一行高亮（setDefSelect）。
 */
public class ChooseSchoolAdapter extends RecyclerView.Adapter<ChooseSchoolAdapter.ViewHolder> {

    private List<SchoolEntity> list;
    private OnItemClickListener mOnItemClickListener;
    // 选中的行，-1 表示还没有选
    private int defSelect = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChooseSchoolAdapter(List<SchoolEntity> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every row so the previously highlighted row returns to white. Any position that
     * matches no row, including -1, leaves every row unhighlighted.
     */
    public void setDefSelect(int position) {
        this.defSelect = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_school, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvSchoolName.setText(list.get(position).getName());
        // Both the background and the text color are set in both branches, so a recycled holder
        // never keeps another row's highlight.
        boolean selected = position == defSelect;
        holder.itemView.setBackgroundColor(selected ? Color.parseColor("#E3F4EF") : Color.WHITE);
        holder.tvSchoolName.setTextColor(selected ? Color.parseColor("#36B59D") : Color.parseColor("#333333"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects the row's current place in the adapter.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSchoolName;

        ViewHolder(View itemView) {
            super(itemView);
            tvSchoolName = (TextView) itemView.findViewById(R.id.tv_school_name);
        }
    }
}
