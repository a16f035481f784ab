/*
 * Wraps one string, correct, as an event payload.
 */
package com.zalrilio.testbank.question.event;

public class EventCorrect {
    public String correct;

    public EventCorrect(String correct) {
        this.correct = correct;
    }
}
