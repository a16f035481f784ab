/*
 * Base RecyclerView holder that keeps the row's root view and leaves drawing to subclasses through
 * bindViewData, called with each row's data. Binding subclasses fill the public price and signId
 * fields so they can be read off the holder afterwards.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class BaseViewHolder <T> extends RecyclerView.ViewHolder {

    private View mItemView;

    private SparseArray<View> mViewArr ;

    public String price;

    public Object signId;

    /**
     * Read by ContentVipViewHolder inside bindViewData, so setVip must run before binding to take
     * effect.
     */
    private boolean isVip;


    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mViewArr = new SparseArray<View>();
    }

    public View getViews(int id){
        View view = mViewArr.get(id);
        if (view == null){
            view = mItemView;
            mViewArr.put(id, mItemView);
        }
        return view;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setItemView(View itemView) {
        mItemView = itemView;
    }


    /**
     * 绘制UI 模板方法,抽象方法
     */
    public abstract void bindViewData(T t);


    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
