/*
 * Event payload wrapping one ResultModel, so a subscriber receives that result object.
 */
package com.zalrilio.testbank.question.event;

import com.zalrilio.testbank.question.entity.ResultModel;

public class EventUpdateResult {
    public ResultModel resultModel;

    public EventUpdateResult(ResultModel resultModel) {
        this.resultModel = resultModel;
    }
}
