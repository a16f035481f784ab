package com.zalrilio.testbank.utils.UserBehavior.model;

/**
 * 记录用户操作地点
 *
 *
 */

public enum UserBehaviorLocationEnum {

    //应用
    USER_BEHAVIOR_LOCATION_APPLICATION,

    //活动
    USER_BEHAVIOR_LOCATION_ACTIVITY

}
