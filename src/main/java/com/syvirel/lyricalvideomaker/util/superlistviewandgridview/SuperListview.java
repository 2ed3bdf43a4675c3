/*
 * Supplies a plain ListView built in code, so the android: attributes of the layout tag apply to
 * the outer frame, not to the list.
 */
package com.syvirel.lyricalvideomaker.util.superlistviewandgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A list with pull-to-refresh and paging. */
public class SuperListview extends SuperAbsListview<ListView> {

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createList(Context context, AttributeSet attrs) {
        return new ListView(context);
    }
}
