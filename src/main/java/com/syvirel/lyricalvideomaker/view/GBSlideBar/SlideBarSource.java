/*
 * An adapter for slide bars, giving the number of stops and, for each index, a label, a state-list
 * icon and an int value.
 */
package com.syvirel.lyricalvideomaker.view.GBSlideBar;

import android.graphics.drawable.StateListDrawable;

/**
 * The stops of a slide bar: how many, and each one's label, icon and value.
 */
public interface SlideBarSource {
    int getCount();

    String getLabel(int index);

    StateListDrawable getDrawable(int index);

    int getValue(int index);
}
