/*
 * Event payload for one choice at an index: whether it is chosen, its body text, the correct text
 * and an isTrue flag. Here isTrue is a String, unlike the boolean in EventRefreshWXChoose.
 */
package com.zalrilio.testbank.question.event;

public class EventUpdateWXChoose {
    public int index;
    public boolean isChoosed;
    public String body;
    public String correctStr;
    public String isTrue;

    public EventUpdateWXChoose(int index, boolean isChoosed, String body, String correctStr, String isTrue) {
        this.index = index;
        this.isChoosed = isChoosed;
        this.body = body;
        this.correctStr = correctStr;
        this.isTrue = isTrue;
    }

    /**
     * Builds a debug string of all five fields, with every value, including the int and the
     * boolean, wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "EventUpdateWXChoose{" +
                ", index='" + index + '\'' +
                ", isChoosed='" + isChoosed + '\'' +
                ", body='" + body + '\'' +
                ", correctStr='" + correctStr + '\'' +
                ", isTrue='" + isTrue + '\'' +
                '}';
    }
}
