/*
 * Contract between list items and the adapter. The type overloads map each entity class to a view
 * type, createViewHolder builds the holder for that view type, and setSpanSize gives its grid
 * width. ItemTypeFactory uses layout ids as the view types.
 */
package com.zalrilio.testbank.personal.view.factory;

import android.view.View;

import com.zalrilio.testbank.personal.entity.ContentEntity;
import com.zalrilio.testbank.personal.entity.ContentVipEntity;
import com.zalrilio.testbank.personal.entity.GoodsEntity;
import com.zalrilio.testbank.personal.entity.HeaderEntity;
import com.zalrilio.testbank.personal.entity.PaymentEntity;
import com.zalrilio.testbank.personal.entity.WebViewEntity;
import com.zalrilio.testbank.personal.view.viewHolder.BaseViewHolder;

public interface TypeFactory {
    BaseViewHolder createViewHolder(int type, View view);

    int setSpanSize(int type);

    int type(PaymentEntity paymentEntity);

    int type(GoodsEntity goodsEntity);

    int type(ContentEntity contentEntity);

    int type(HeaderEntity headerEntity);

    int type(ContentVipEntity contentVipEntity);

    int type(WebViewEntity webViewEntity);
}
