/*
 * Serializable entry with a name and a free flag; isVip starts as true for every new instance.
 */
package com.zalrilio.testbank.personal.entity;

import java.io.Serializable;

public class VipProjectEntity implements Serializable {
    public String name;
    public boolean isFree;
    public boolean isVip = true;

    public VipProjectEntity(String name, boolean isFree) {
        this.name = name;
        this.isFree = isFree;
    }
}
