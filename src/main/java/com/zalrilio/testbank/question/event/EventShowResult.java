/*
 * Posted by AnswerSheetFragment when a cell is tapped: the question position, the sub-question
 * index and the subtype.
 */
package com.zalrilio.testbank.question.event;

public class EventShowResult {
    public int index;
    public int small_index;
    public int type;

    public EventShowResult(int index, int small_index, int type) {
        this.index = index;
        this.small_index = small_index;
        this.type = type;
    }
}
