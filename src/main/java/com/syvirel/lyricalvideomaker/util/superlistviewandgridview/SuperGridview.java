/*
 * Supplies a GridView whose column count comes from android:numColumns on the layout tag, read as
 * a plain integer.
 */
package com.syvirel.lyricalvideomaker.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid with pull-to-refresh and paging; android:numColumns sets its columns. */
public class SuperGridview extends SuperAbsListview<GridView> {

    public SuperGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createList(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context);
        // Without attributes, or without that attribute, two columns are used.
        grid.setNumColumns(attrs == null ? 2
                : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2));
        return grid;
    }
}
