/*
 * View holder for a group-title row. It finds title_tv once in the constructor and writes the
 * HeaderEntity's title into it on each bind.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.HeaderEntity;

public class HeaderViewHolder extends BaseViewHolder {

    /**
     * 分组标题
     */
    private TextView titleTv;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleTv = itemView.findViewById(R.id.title_tv);
    }

    @Override
    public void bindViewData(final Object data) {
        // The cast assumes only HeaderEntity data is bound to this holder; any other object throws
        // ClassCastException.
        HeaderEntity headerEntity = (HeaderEntity) data;
        titleTv.setText(headerEntity.getTitle());
    }
}
