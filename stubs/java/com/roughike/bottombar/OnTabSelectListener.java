package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Stand-in for roughike's BottomBar OnTabSelectListener (not served by Maven Central): told the id
 * of the selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
