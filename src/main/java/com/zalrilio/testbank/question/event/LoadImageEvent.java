package com.zalrilio.testbank.question.event;

/**
 * Event with one result string for image loading.
 */
public class LoadImageEvent {
    public String result;

    public LoadImageEvent(String result) {
        this.result = result;
    }
}
