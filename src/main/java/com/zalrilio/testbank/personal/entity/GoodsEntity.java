/*
 * Membership product row in the purchase list. It holds the product id, description, regular and
 * discounted price, validity text, two hide flags and a selection flag. Through Visitable it
 * reports its own view type: typeFactory.type(this) resolves to the GoodsEntity overload.
 */
package com.zalrilio.testbank.personal.entity;

import com.zalrilio.testbank.personal.view.factory.TypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;

/**
 * 会员商品，由 ParseUtils.parseVipInfo 填充，GoodsViewHolder 显示。
 * validTime 由 parseVipInfo 设置，开通成功的弹窗显示它。
 */
public class GoodsEntity implements Visitable {
    private String goodsId;
    private String content;
    private String price;
    private String discountPrice;
    private String validTime;
    private boolean typeHide;
    private boolean priceHide;
    /**
     * Selection state kept on the item itself, so it persists while the list is rebound.
     */
    private boolean select;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public boolean isTypeHide() {
        return typeHide;
    }

    public void setTypeHide(boolean typeHide) {
        this.typeHide = typeHide;
    }

    public boolean isPriceHide() {
        return priceHide;
    }

    public void setPriceHide(boolean priceHide) {
        this.priceHide = priceHide;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Because this is passed with its static type GoodsEntity, the matching overload of
     * TypeFactory.type is chosen at compile time; this is how each row type gets its view type.
     */
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
