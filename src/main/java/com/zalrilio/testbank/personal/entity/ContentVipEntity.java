/*
 * List item for entries that have normal and dark variants of both an icon and a tip image, plus a
 * name and a VIP flag. isVip is not set by the constructor, so it stays false until setVip is
 * called. type() passes the item to the TypeFactory overload for ContentVipEntity to get its view
 * type.
 */
package com.zalrilio.testbank.personal.entity;

import com.zalrilio.testbank.personal.view.factory.TypeFactory;
import com.zalrilio.testbank.personal.view.factory.Visitable;

public class ContentVipEntity implements Visitable {

    private int iconImageId;
    private String iconName;
    private int tipImageId;
    private int iconImageDarkId;
    private int tipDarkImageId;
    private boolean isVip;

    /**
     * The arguments come in a different order from the fields: icon, dark icon, tip, dark tip,
     * then name.
     */
    public ContentVipEntity(int iconImageId, int iconImageDarkId, int tipImageId, int tipDarkImageId, String iconName) {
        this.iconImageId = iconImageId;
        this.iconName = iconName;
        this.iconImageDarkId = iconImageDarkId;
        this.tipImageId = tipImageId;
        this.tipDarkImageId = tipDarkImageId;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public int getIconImageDarkId() {
        return iconImageDarkId;
    }

    public void setIconImageDarkId(int iconImageDarkId) {
        this.iconImageDarkId = iconImageDarkId;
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

    public int getTipImageId() {
        return tipImageId;
    }

    public void setTipImageId(int tipImageId) {
        this.tipImageId = tipImageId;
    }

    public int getTipDarkImageId() {
        return tipDarkImageId;
    }

    public void setTipDarkImageId(int tipDarkImageId) {
        this.tipDarkImageId = tipDarkImageId;
    }

    /**
     * Selects the TypeFactory overload for ContentVipEntity.
     */
    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
