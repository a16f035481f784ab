/*
 * Integer codes for kinds of point-earning actions. They are not consecutive (1, 2, 7, 8, 10, 13),
 * so they can't be treated as a dense range.
 */
package com.zalrilio.testbank.config;

public interface SubmitPoints {
    //签到
    public static final int POINT_TYPE_SIGN_IN = 1;
    //分享
    public static final int POINT_TYPE_SHARE = 2;
    //听微课
    public static final int POINT_TYPE_LISTEN_LESSON = 8;
    //听听力
    public static final int POINT_TYPE_LISTEN_ENHANCE = 10;
    //学微课
    public static final int POINT_TYPE_STUDY_LESSON = 7;
    //刷题库记脉塔
    public static final int POINT_TYPE_QUESTION_BANK = 13;

}
