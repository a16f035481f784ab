/*
 * String tags marking which page opened the answer-analysis screen.
 */
package com.zalrilio.testbank.config;

public interface TodayTaskFormType {
    /*答案解析页面,由今日任务分享跳转而来*/
    String FROM_TODAY_TASK = "today_task";
    /*答案解析页面,由分享页面跳转而来*/
    String FROM_TODAY_TASK_SHARE = "today_task_share";
}
