/*
 * Binds a ContentVipEntity into the same row layout as ContentViewHolder, but picks its images by
 * the inherited vip flag.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.ContentVipEntity;

public class ContentVipViewHolder extends BaseViewHolder {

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

    public ContentVipViewHolder(View itemView) {
        super(itemView);
        iconImage = itemView.findViewById(R.id.iv_mian_study);
        downloadImage = itemView.findViewById(R.id.iv_download);
        nameTv = itemView.findViewById(R.id.tv_item_name);
    }

    @Override
    public void bindViewData(final Object data) {
        ContentVipEntity contentEntity = (ContentVipEntity) data;

        // With isVip true the normal icon and tip images are used, otherwise their dark variants,
        // so setVip must be called before bindViewData for the row to show the right set.
        iconImage.setBackgroundResource(isVip() ? contentEntity.getIconImageId() : contentEntity.getIconImageDarkId());
        downloadImage.setBackgroundResource(isVip() ? contentEntity.getTipImageId() : contentEntity.getTipDarkImageId());
        nameTv.setText(contentEntity.getIconName());
    }
}
