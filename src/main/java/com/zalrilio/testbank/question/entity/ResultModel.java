/*
 * Records one answered item for the result page and passes it between Android components as a
 * Parcelable. writeToParcel writes the four ints and then the three strings. The Parcel
 * constructor must read them back in that same order, so any new field has to be added to both
 * methods at the same position.
 */
package com.zalrilio.testbank.question.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于结果页数字展示
 */
public class ResultModel implements Parcelable {
    public int id;
    public int index;
    public int position;//位置
    public int type;// 选择  填空 ...
    public String userAnswer; //用户填写的答案
    public String correctAnswer;//正确的答案
    public String isAnswer;//用来标注单选多选等是否正确

    /**
     * The argument order differs from the field order: isAnswer comes before userAnswer and
     * correctAnswer. Because all three are strings, a call site that swaps them still compiles.
     */
    public ResultModel(int id, int index, int position,int type, String isAnswer, String userAnswer,String correctAnswer,boolean isMultiple) {
        this.id = id;
        this.index = index;
        this.position = position;
        this.type = type;
        this.isAnswer = isAnswer;
        this.userAnswer = userAnswer;
        this.correctAnswer = correctAnswer;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.index);
        dest.writeInt(this.position);
        dest.writeInt(this.type);
        dest.writeString(this.userAnswer);
        dest.writeString(this.correctAnswer);
        dest.writeString(this.isAnswer);
    }

    /**
     * Leaves the ints at 0 and the strings null. Those nulls still parcel, because writeString
     * accepts null.
     */
    public ResultModel() {
    }

    protected ResultModel(Parcel in) {
        this.id = in.readInt();
        this.index = in.readInt();
        this.position = in.readInt();
        this.type = in.readInt();
        this.userAnswer = in.readString();
        this.correctAnswer = in.readString();
        this.isAnswer = in.readString();
    }

    public static final Parcelable.Creator<ResultModel> CREATOR = new Parcelable.Creator<ResultModel>() {
        @Override
        public ResultModel createFromParcel(Parcel source) {
            return new ResultModel(source);
        }

        @Override
        public ResultModel[] newArray(int size) {
            return new ResultModel[size];
        }
    };

    @Override
    public String toString() {
        return "ResultModel [id=" + id + ",index=" + index + ",position=" + position + ",type=" + type + ", isAnswer=" + isAnswer + ", userAnswer=" + userAnswer + ", correctAnswer=" + correctAnswer + "]";
    }




}
