/*
 * Adds nothing to SuperGridview: the same grid, numColumns reading, paging and refresh.
 */
package com.syvirel.lyricalvideomaker.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of the material screens, with pull-to-refresh and paging. */
public class SuperHeaderGridview extends SuperGridview {

    public SuperHeaderGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
