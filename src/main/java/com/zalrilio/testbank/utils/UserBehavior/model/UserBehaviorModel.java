/*
 * A plain holder for one user-behavior record, with a getter and setter per field and no logic.
 * The setters store values as given, so any rule such as endTime not preceding startTime rests on
 * the code that fills it.
 */
package com.zalrilio.testbank.utils.UserBehavior.model;

/**
 * 用户行为信息（本地表 user_behavior_table 的一行，上传时由 Gson 按字段名转成 Json）
 */
public class UserBehaviorModel {
    //本地主键
    private int primaryId;
    //开始时间（秒）
    private long startTime;
    //结束时间（秒）
    private long endTime;
    //活跃时长（秒）
    private long activeDuration;
    //行为类型
    private int userBehavior;
    //功能模块
    private int clientModule;
    //设备型号
    private String deviceType;
    //系统版本
    private String osVersion;
    //应用版本
    private String clientVersion;

    public int getPrimaryId() {
        return primaryId;
    }

    /**
     * Not transient, so Gson-based serialization includes it along with the other fields.
     */
    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getActiveDuration() {
        return activeDuration;
    }

    /**
     * Stored on its own; nothing here derives it from startTime and endTime, so it can differ from
     * their gap.
     */
    public void setActiveDuration(long activeDuration) {
        this.activeDuration = activeDuration;
    }

    public int getUserBehavior() {
        return userBehavior;
    }

    public void setUserBehavior(int userBehavior) {
        this.userBehavior = userBehavior;
    }

    public int getClientModule() {
        return clientModule;
    }

    public void setClientModule(int clientModule) {
        this.clientModule = clientModule;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
