/*
 * Purchase record row. Every field is a public string read directly by the list adapter, including
 * price (in fen) and buyWayEnum; the setters are used during parsing.
 */
package com.zalrilio.testbank.personal.entity;

/**
 * 一条购买记录，由 ParseUtils.parseBuyRecord 填充；RecordAdapter 直接读字段。
 * price 是以分为单位的整数文本。
 */
public class RecordEntity {
    public String id;
    public String price;
    public String buyTime;
    public String buyWay;
    public String goodsName;
    public String buyWayEnum;

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public void setBuyWay(String buyWay) {
        this.buyWay = buyWay;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setBuyWayEnum(String buyWayEnum) {
        this.buyWayEnum = buyWayEnum;
    }
}
