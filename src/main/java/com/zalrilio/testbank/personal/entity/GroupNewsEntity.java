/*
 * Parcelable model of a group message with eight string fields: content, id, addtime, title,
 * fromid, audit, toid and classid. writeToParcel and CREATOR must handle the fields in that same
 * order, because a Parcel is read back positionally. The eight-argument constructor takes them in
 * that order too, while CREATOR uses the empty constructor and the setters.
 */
package com.zalrilio.testbank.personal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupNewsEntity implements Parcelable{


    private String content;

    private String id;

    private String addtime;

    private String title;

    private String fromid;

    private String audit;

    private String toid;

    private String classid;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getToid() {
        return toid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    /**
     * The argument order matches the parcel order, so a swapped argument would silently mismatch
     * fields of the same String type.
     */
    public GroupNewsEntity(String content, String id, String addtime, String title, String fromid, String audit, String toid, String classid) {
        this.content = content;
        this.id = id;
        this.addtime = addtime;
        this.title = title;
        this.fromid = fromid;
        this.audit = audit;
        this.toid = toid;
        this.classid = classid;
    }

    /**
     * Used by CREATOR, which fills every field through the setters.
     */
    public GroupNewsEntity() {

    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.writeString accepts null, and readString returns null for it, so unset fields survive
     * the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getContent());
        dest.writeString(getId());
        dest.writeString(getAddtime());
        dest.writeString(getTitle());
        dest.writeString(getFromid());
        dest.writeString(getAudit());
        dest.writeString(getToid());
        dest.writeString(getClassid());
    }

    /**
     * Each readString matches one writeString above, in the same order; adding a field means
     * adding it at the same place in both.
     */
    public static final Parcelable.Creator<GroupNewsEntity> CREATOR = new Parcelable.Creator<GroupNewsEntity>() {

        @Override
        public GroupNewsEntity createFromParcel(Parcel source) {
            GroupNewsEntity entity = new GroupNewsEntity();
            entity.setContent(source.readString());
            entity.setId(source.readString());
            entity.setAddtime(source.readString());
            entity.setTitle(source.readString());
            entity.setFromid(source.readString());
            entity.setAudit(source.readString());
            entity.setToid(source.readString());
            entity.setClassid(source.readString());
            return entity;
        }

        @Override
        public GroupNewsEntity[] newArray(int size) {
            return new GroupNewsEntity[size];
        }
    };

}
