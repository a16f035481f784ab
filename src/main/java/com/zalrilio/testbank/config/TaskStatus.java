package com.zalrilio.testbank.config;

/**
 * 用来定义今日任务完成状态
 */

public interface TaskStatus {
    /*新的今日任务*/
    int STATUS_NEW_TASK = 0;
    /*过期*/
    int STATUS_PAST_DUE = 1;
    /*未提交*/
    int STATUS_UNCHECKED = 2;
    /*已提交*/
    int STATUS_CHECKED = 3;
}
