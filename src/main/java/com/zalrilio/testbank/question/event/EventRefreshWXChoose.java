/*
 * Event payload for one choice at a position: the user's text, the correct text and a boolean
 * isTrue flag.
 */
package com.zalrilio.testbank.question.event;

public class EventRefreshWXChoose {
    public int index;
    public String userStr;
    public String correctStr;
    public boolean isTrue;

    public EventRefreshWXChoose(int index, String userStr, String correctStr, boolean isTrue) {
        this.index = index;
        this.userStr = userStr;
        this.correctStr = correctStr;
        this.isTrue = isTrue;
    }
}
