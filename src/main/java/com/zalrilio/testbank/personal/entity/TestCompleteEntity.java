/*
 * Parcelable result of an answered test item, with public fields that include an int isRight and
 * string times and ids. writeToParcel and CREATOR must list the nine fields in the same order,
 * with isRight written and read as an int in fourth place.
 */
package com.zalrilio.testbank.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TestCompleteEntity implements Parcelable {
    public String testId;
    public String userId;
    public String id;
    public int isRight;
    public String startTestTime;
    public String endTestTime;
    public String dataId;
    public String itemId;
    public String type;



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: testId, userId, id, isRight, startTestTime, endTestTime,
     * dataId, itemId, type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testId);
        dest.writeString(userId);
        dest.writeString(id);
        dest.writeInt(isRight);
        dest.writeString(startTestTime);
        dest.writeString(endTestTime);
        dest.writeString(dataId);
        dest.writeString(itemId);
        dest.writeString(type);
    }

    /**
     * Reads the fields in the same order they are written; the int read for isRight must sit
     * between id and startTestTime, or later strings shift.
     */
    public static final Creator<TestCompleteEntity> CREATOR = new Creator<TestCompleteEntity>() {
        @Override
        public TestCompleteEntity createFromParcel(Parcel source) {
            TestCompleteEntity entity = new TestCompleteEntity();
            entity.testId = source.readString();
            entity.userId = source.readString();
            entity.id = source.readString();
            entity.isRight = source.readInt();
            entity.startTestTime = source.readString();
            entity.endTestTime = source.readString();
            entity.dataId = source.readString();
            entity.itemId = source.readString();
            entity.type = source.readString();
            return entity;
        }

        @Override
        public TestCompleteEntity[] newArray(int size) {
            return new TestCompleteEntity[size];
        }
    };
}
