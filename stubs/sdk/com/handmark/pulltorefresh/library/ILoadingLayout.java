/*
 * Stand-in for the handmark Android-PullToRefresh library's ILoadingLayout, which cannot be had
 * here. A small replacement written for this project, not the library's code: the labels a
 * pull shows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);
}
