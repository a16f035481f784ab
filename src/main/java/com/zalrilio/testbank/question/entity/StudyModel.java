/*
 * Holds the values of one list item, item_iv, item_name, item_tips and a download flag. It parcels
 * them in a fixed order that the Parcel constructor reads back identically.
 */
package com.zalrilio.testbank.question.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人页sp_stu_study item
 */

public class StudyModel implements Parcelable {
    public Integer item_iv;
    public String item_name;
    public String item_tips;
    public boolean isDownload;

    public StudyModel() {
    }

    protected StudyModel(Parcel in) {
        this.item_iv = in.readInt();
        this.item_name = in.readString();
        this.item_tips = in.readString();
        this.isDownload = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // item_iv is a boxed Integer written with writeInt, so it must be non-null here or
        // unboxing throws. After a round trip it always comes back non-null.
        dest.writeInt(this.item_iv);
        dest.writeString(this.item_name);
        dest.writeString(this.item_tips);
        dest.writeByte((byte) (this.isDownload ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudyModel> CREATOR = new Creator<StudyModel>() {
        @Override
        public StudyModel createFromParcel(Parcel in) {
            return new StudyModel(in);
        }

        @Override
        public StudyModel[] newArray(int size) {
            return new StudyModel[size];
        }
    };

    @Override
    public String toString() {
        return "ResultModel [item_iv=" + item_iv + ",item_name=" + item_name + ",isDownload=" + isDownload + "]";
    }


}
