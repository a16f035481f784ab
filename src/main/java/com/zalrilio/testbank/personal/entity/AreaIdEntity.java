/*
 * Serializable holder for a province, a city and a district string, with a toString that prints
 * all three.
 */
package com.zalrilio.testbank.personal.entity;

import java.io.Serializable;

public class AreaIdEntity implements Serializable{
    public String province;
    public String city;

    @Override
    public String toString() {
        return "AreaIdEntity{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                '}';
    }

    public String district;
}
