/*
 * Callback that takes a position and returns a boolean.
 */
package com.zalrilio.testbank.view.listener;

public interface ScrollViewListener {

    boolean myOnclick(int position);
}
