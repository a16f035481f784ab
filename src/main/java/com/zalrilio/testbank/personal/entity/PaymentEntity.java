/*
 * Payment option row. It holds the PaymentEnum, type text, an int icon value and a selection flag,
 * and gets its view type from the PaymentEntity overload of TypeFactory.type.
 */
package com.zalrilio.testbank.personal.entity;

import com.zalrilio.testbank.personal.view.factory.TypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;

/**
 * 支付方式，由 ParseUtils.parseVipInfo 填充，PaymentViewHolder 显示。
 */
public class PaymentEntity implements Visitable {
    private PaymentEnum payment;
    private String payType;
    private int iconImage;
    /**
     * Selection state stored on the entity, so it survives rebinding the row.
     */
    private boolean select;

    public PaymentEnum getPayment() {
        return payment;
    }

    public void setPayment(PaymentEnum payment) {
        this.payment = payment;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getIconImage() {
        return iconImage;
    }

    public void setIconImage(int iconImage) {
        this.iconImage = iconImage;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
