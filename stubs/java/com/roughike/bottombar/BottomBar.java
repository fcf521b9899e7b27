package com.roughike.bottombar;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for roughike's BottomBar (not served by Maven Central): a LinearLayout declared in
 * layouts whose child views are its tabs, identified by their ids. The first tab starts selected;
 * setOnTabSelectListener tells the listener the selected tab at once, and a tap on a tab selects
 * it and tells the listener again.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private int currentTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View.OnClickListener onTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                selectTabWithId(tab.getId());
            }
        };
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(onTabClick);
        }
        if (getChildCount() > 0) {
            markSelected(getChildAt(0).getId());
        }
    }

    private void markSelected(int tabId) {
        currentTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i).getId() == tabId);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabId != View.NO_ID) {
            listener.onTabSelected(currentTabId);
        }
    }

    public void selectTabWithId(@IdRes int tabId) {
        markSelected(tabId);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }
}
