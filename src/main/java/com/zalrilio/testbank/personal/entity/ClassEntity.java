/*
 * Class record carried between screens as a Parcelable. All six string fields are written to the
 * parcel in a fixed order, and the parcel constructor reads them back in that same order. The
 * public no-argument constructor plus setters build instances from parsed data; the CREATOR
 * rebuilds them on the receiving side.
 */
package com.zalrilio.testbank.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级，由 ParseUtils.parseMobile 填充，经 Intent 的 "items" 传给 SelectClassActivity。
 */
public class ClassEntity implements Parcelable {
    private String id;
    private String className;
    private String gradeCode;
    private String classCode;
    private String textVolume;
    private String schoolName;

    public ClassEntity() {
    }

    /**
     * The read order must match the write order in writeToParcel exactly. Swapping two lines would
     * put, for example, the grade code into className.
     */
    protected ClassEntity(Parcel in) {
        id = in.readString();
        className = in.readString();
        gradeCode = in.readString();
        classCode = in.readString();
        textVolume = in.readString();
        schoolName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(className);
        dest.writeString(gradeCode);
        dest.writeString(classCode);
        dest.writeString(textVolume);
        dest.writeString(schoolName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR when unmarshalling, whether for a single ClassEntity or
     * for an array via newArray.
     */
    public static final Creator<ClassEntity> CREATOR = new Creator<ClassEntity>() {
        @Override
        public ClassEntity createFromParcel(Parcel in) {
            return new ClassEntity(in);
        }

        @Override
        public ClassEntity[] newArray(int size) {
            return new ClassEntity[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getTextVolume() {
        return textVolume;
    }

    public void setTextVolume(String textVolume) {
        this.textVolume = textVolume;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
