/*
 * Group title in the membership list. It is immutable once constructed, and its view type comes
 * from the HeaderEntity overload of TypeFactory.type.
 */
package com.zalrilio.testbank.personal.entity;

import com.zalrilio.testbank.personal.view.factory.TypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;

/**
 * 购买会员列表里的分组标题。
 */
public class HeaderEntity implements Visitable {
    private String title;

    public HeaderEntity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
