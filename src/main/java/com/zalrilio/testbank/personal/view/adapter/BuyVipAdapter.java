/*
 * Binds a mixed list of Visitable items in a RecyclerView, using each item's layout id as its view
 * type. ItemTypeFactory turns a view type into a holder and, under a GridLayoutManager, into a
 * span size. Rows report taps through OnItemClickListener with their position. A web-view row
 * reuses a view supplied through seFooterView.
 */
package com.zalrilio.testbank.personal.view.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrilio.testbank.personal.view.factory.ItemTypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;
import com.zalrilio.testbank.personal.view.viewHolder.BaseViewHolder;

import java.util.ArrayList;

public class BuyVipAdapter extends RecyclerView.Adapter<BaseViewHolder> implements View.OnClickListener {

    private ArrayList<Visitable> mData;
    private ItemTypeFactory mItemTypeFactory;
    private View mFooterView;
    private OnItemClickListener mOnItemClickListener = null;
    private boolean isVip;

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public BuyVipAdapter(ArrayList<Visitable> data) {
        mData = data;
        mItemTypeFactory = new ItemTypeFactory();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setVip(boolean isVip) {
        this.isVip = isVip;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The position comes from the tag set in onBindViewHolder, turned into text and parsed
            // back to an int.
            mOnItemClickListener.onItemClick(Integer.parseInt(v.getTag() + ""));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Web-view rows wrap the footer view from seFooterView instead of inflating a layout, and
        // get neither the VIP flag nor the click listener.
        if (viewType == ItemTypeFactory.WEBVIEW_ITEM_LAYOUT) {
            viewHolder = mItemTypeFactory.createViewHolder(viewType, mFooterView);
        } else {
            // The view type is itself a layout resource id, so it can be inflated directly.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            viewHolder = mItemTypeFactory.createViewHolder(viewType, view);
            viewHolder.setVip(isVip);
            view.setOnClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The tag is reset on every bind, so a recycled view reports its current position when
        // tapped.
        holder.getItemView().setTag(position);
        holder.bindViewData(mData.get(position));

    }


    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type(mItemTypeFactory);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes are applied only to grids; other layout managers are left untouched.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mItemTypeFactory.setSpanSize(getItemViewType(position));
                }
            });
        }
    }

    public void seFooterView(View footerView) {
        mFooterView = footerView;
        // Only the last position is refreshed and the item list is unchanged, so the list must
        // already hold the web-view entry for the footer to show.
        notifyItemInserted(getItemCount() - 1);
    }
}
