/*
 * Holds the VIP purchase options: a default payment, a default goods identifier, and lists of
 * goods and of payment methods. Both lists start empty rather than null, but the setters can
 * replace them with any list, including null. The getters return the stored lists themselves, so
 * changes a caller makes to them change this entity.
 */
package com.zalrilio.testbank.personal.entity;

import java.util.ArrayList;

public class VipEntity {

    private String defaultPay;

    private String defaultGoods;

    private ArrayList<GoodsEntity> goodsArr = new ArrayList<>();

    private ArrayList<PaymentEntity> paymentArr = new ArrayList<>();

    public String getDefaultPay() {
        return defaultPay;
    }

    public void setDefaultPay(String defaultPay) {
        this.defaultPay = defaultPay;
    }

    public String getDefaultGoods() {
        return defaultGoods;
    }

    public void setDefaultGoods(String defaultGoods) {
        this.defaultGoods = defaultGoods;
    }

    public ArrayList<GoodsEntity> getGoodsArr() {
        return goodsArr;
    }

    public void setGoodsArr(ArrayList<GoodsEntity> goodsArr) {
        this.goodsArr = goodsArr;
    }

    public ArrayList<PaymentEntity> getPaymentArr() {
        return paymentArr;
    }

    public void setPaymentArr(ArrayList<PaymentEntity> paymentArr) {
        this.paymentArr = paymentArr;
    }
}
