/*
 * Event payload pairing an int type code with an int index.
 */
package com.zalrilio.testbank.question.event;

public class EventShowFragment {
    public int type;
    public int index;

    public EventShowFragment(int type, int index)
    {
        this.type = type;
        this.index = index;
    }
}
