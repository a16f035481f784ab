/*
 * Callback that receives an ObservableScrollView's new and old scroll coordinates.
 */
package com.zalrilio.testbank.question.listener;

import com.zalrilio.testbank.view.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
