/*
 * Callback that receives a task detail entity and whether the answer was right.
 */
package com.zalrilio.testbank.question.listener;

import com.zalrilio.testbank.entity.TaskDetailsEntity;

public interface SaveDataCallBack {
    void onSave(TaskDetailsEntity taskDetailsEntity, boolean isRight);
}
