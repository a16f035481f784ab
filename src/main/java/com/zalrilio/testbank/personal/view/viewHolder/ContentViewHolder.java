/*
 * Binds a ContentEntity into a row of icon, download badge and name; the three child views are
 * looked up once in the constructor and reused for every bind.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.ContentEntity;

public class ContentViewHolder extends BaseViewHolder {

    /**
     * 小图标
     */
    private ImageView iconImage;

    /**
     * 小图标
     */
    private ImageView downloadImage;

    /**
     * 小图标描述
     */
    private TextView nameTv;

    public ContentViewHolder(View itemView) {
        super(itemView);
        iconImage = itemView.findViewById(R.id.iv_mian_study);
        downloadImage = itemView.findViewById(R.id.iv_download);
        nameTv = itemView.findViewById(R.id.tv_item_name);
    }

    @Override
    public void bindViewData(final Object data) {
        // The data must be a ContentEntity; any other type throws ClassCastException here.
        ContentEntity contentEntity = (ContentEntity) data;
        iconImage.setBackgroundResource(contentEntity.getIconImageId());
        // The download badge is hidden on every bind, so this row type never shows it, whatever
        // the entity holds.
        downloadImage.setVisibility(View.GONE);
        nameTv.setText(contentEntity.getIconName());
    }
}
