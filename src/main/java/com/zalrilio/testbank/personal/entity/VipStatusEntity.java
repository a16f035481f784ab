/*
 * Serializable holder of VIP status fields with public access. share is a boxed Boolean, so it can
 * be null as well as true or false.
 */
package com.zalrilio.testbank.personal.entity;

import java.io.Serializable;

public class VipStatusEntity implements Serializable {

    public int vip;
    public int days;
    public String read;
    public Boolean share;
    public String endTime;
    public void VipEntity(){}


}
