/*
 * Paired codes, 9 and 10, telling whether resources get updated.
 */
package com.zalrilio.testbank.config;

public interface UpdateResourcesMsgWhat {
    //更新资源
    int UPDATE_RESOURCES = 9;
    //不更新资源
    int UPDATE_RESOURCES_NOT = 10;

}
