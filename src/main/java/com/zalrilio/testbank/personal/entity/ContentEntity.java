/*
 * List item carrying an icon resource id and a name. type() hands the item to the TypeFactory
 * overload for ContentEntity, so the factory, not the item, decides which view type it is shown
 * with.
 */
package com.zalrilio.testbank.personal.entity;

import com.zalrilio.testbank.personal.view.factory.TypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;

public class ContentEntity implements Visitable {
    private int iconImageId;
    private String iconName;

    public ContentEntity() {
    }

    public ContentEntity(int iconImageId, String iconName) {
        this.iconImageId = iconImageId;
        this.iconName = iconName;
    }

    public int getIconImageId() {
        return iconImageId;
    }

    public void setIconImageId(int iconImageId) {
        this.iconImageId = iconImageId;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Double dispatch: calling typeFactory.type(this) selects the overload for this concrete
     * class.
     */
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
