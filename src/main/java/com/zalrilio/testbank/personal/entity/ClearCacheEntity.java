/*
 * Parcelable row model for the cache-clearing list: a unit label, a size string and a checked
 * flag, all stored as strings. writeToParcel and CREATOR must handle the three fields in the same
 * order: unit, size, isChecked.
 */
package com.zalrilio.testbank.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ClearCacheEntity implements Parcelable {
    private String unit;
    private String size;
    /**
     * Kept as a string; the adapter treats only text that Boolean.parseBoolean reads as true as
     * checked, and null as unchecked.
     */
    private String isChecked;


    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public ClearCacheEntity(String unit,String size,String isChecked){
        this.unit = unit;
        this.size = size;
        this.isChecked = isChecked;
    }

    /**
     * Used by CREATOR, which fills the fields through the setters after construction.
     */
    public ClearCacheEntity(){

    }

    /**
     * Reads the fields back in the same order writeToParcel writes them; reordering one side
     * without the other would swap unit and size.
     */
    public static final Creator<ClearCacheEntity> CREATOR = new Creator<ClearCacheEntity>() {
        @Override
        public ClearCacheEntity createFromParcel(Parcel source) {
            ClearCacheEntity entity = new ClearCacheEntity();
            entity.setUnit(source.readString());
            entity.setSize(source.readString());
            entity.setIsChecked(source.readString());
            return entity;
        }

        @Override
        public ClearCacheEntity[] newArray(int size) {
            return new ClearCacheEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(getUnit());
        dest.writeString(getSize());
        dest.writeString(getIsChecked());
    }

    @Override
    public String toString() {
        return "ClearCacheEntity{" +
                "unit='" + unit + '\'' +
                ", size='" + size + '\'' +
                ", isChecked='" + isChecked + '\'' +
                '}';
    }
}
