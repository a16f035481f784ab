/*
 * Holder that shows its inflated layout as is; bindViewData ignores the data passed to it.
 */
package com.zalrilio.testbank.personal.view.viewHolder;

import android.view.View;

public class WebViewViewHolder extends BaseViewHolder {

    public WebViewViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bindViewData(final Object data) {
    }
}
