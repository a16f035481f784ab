/*
 * Maps each item entity class to a layout resource id, then maps that id to a view holder and a
 * grid span size. The adapter takes the id returned by a type overload as its view type, inflates
 * it, and passes the view to createViewHolder. setSpanSize answers the grid's span lookup for the
 * same id.
 */
package com.zalrilio.testbank.personal.view.factory;

import android.view.View;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.entity.ContentEntity;
import com.zalrilio.testbank.personal.entity.ContentVipEntity;
import com.zalrilio.testbank.personal.entity.GoodsEntity;
import com.zalrilio.testbank.personal.entity.HeaderEntity;
import com.zalrilio.testbank.personal.entity.PaymentEntity;
import com.zalrilio.testbank.personal.entity.WebViewEntity;
import com.zalrilio.testbank.personal.view.viewHolder.BaseViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.ContentViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.ContentVipViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.GoodsViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.HeaderViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.PaymentViewHolder;
import com.zalrilio.testbank.personal.view.viewHolder.WebViewViewHolder;

/**
 * @desc : item 工厂类
 */
public class ItemTypeFactory implements TypeFactory {
    /**
     * Layout ids double as view types, so the six constants must stay distinct for the switches
     * below to tell rows apart.
     */
    public static final int HEADER_LAYOUT = R.layout.item_vip_header;
    public static final int GOODS_ITEM_LAYOUT = R.layout.item_vip_goods;
    public static final int PAYMENT_ITEM_LAYOUT = R.layout.item_vip_payment;
    public static final int CONTENT_ITEM_LAYOUT = R.layout.item_main_study;
    public static final int CONTENT_VIP_ITEM_LAYOUT = R.layout.item_buy_vip;
    public static final int WEBVIEW_ITEM_LAYOUT = R.layout.item_vip_webview;


    /**
     * Each overload returns the layout constant for its entity class; the argument's compile-time
     * type decides which overload runs.
     */
    @Override
    public int type(PaymentEntity paymentEntity) {
        return PAYMENT_ITEM_LAYOUT;
    }

    @Override
    public int type(GoodsEntity goodsEntity) {
        return GOODS_ITEM_LAYOUT;
    }

    @Override
    public int type(ContentEntity contentEntity) {
        return CONTENT_ITEM_LAYOUT;
    }

    @Override
    public int type(HeaderEntity headerEntity) {
        return HEADER_LAYOUT;
    }

    @Override
    public int type(ContentVipEntity contentVipEntity) {
        return CONTENT_VIP_ITEM_LAYOUT;
    }

    @Override
    public int type(WebViewEntity webViewEntity) {
        return WEBVIEW_ITEM_LAYOUT;
    }

    @Override
    public BaseViewHolder createViewHolder(int type, View view) {
        // An id outside the six constants falls to default and returns null.
        BaseViewHolder viewHolder = null;
        switch (type) {
            case CONTENT_ITEM_LAYOUT:
                viewHolder = new ContentViewHolder(view);
                break;
            case GOODS_ITEM_LAYOUT:
                viewHolder = new GoodsViewHolder(view);
                break;
            case HEADER_LAYOUT:
                viewHolder = new HeaderViewHolder(view);
                break;
            case PAYMENT_ITEM_LAYOUT:
                viewHolder = new PaymentViewHolder(view);
                break;
            case CONTENT_VIP_ITEM_LAYOUT:
                viewHolder = new ContentVipViewHolder(view);
                break;
            case WEBVIEW_ITEM_LAYOUT:
                // This holder gets whatever view the adapter passes in, which for this type is the
                // footer view rather than an inflated layout.
                viewHolder = new WebViewViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public int setSpanSize(int type) {
        // Header and web-view rows take 6 spans, goods and payment take 3, and content items take
        // 2. In a 6-span grid, a header fills a row, goods sit two per row and content items sit
        // three per row. Any other type keeps 0.
        int spanSize = 0;
        switch (type) {
            case HEADER_LAYOUT:
                spanSize = 6;
                break;
            case GOODS_ITEM_LAYOUT:
                spanSize = 3;
                break;
            case PAYMENT_ITEM_LAYOUT:
                spanSize = 3;
                break;
            case CONTENT_VIP_ITEM_LAYOUT:
                spanSize = 2;
                break;
            case CONTENT_ITEM_LAYOUT:
                spanSize = 2;
                break;
            case WEBVIEW_ITEM_LAYOUT:
                spanSize = 6;
                break;
            default:
                break;
        }
        return spanSize;
    }
}
