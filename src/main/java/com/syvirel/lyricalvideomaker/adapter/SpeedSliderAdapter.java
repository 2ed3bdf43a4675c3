/*
 * Supplies GBSlideBar with a drawable, a label and a value for each slider stop. The constructor
 * turns each resource id into a StateListDrawable, so getCount equals the number of ids. Labels
 * default to four entries, and values stay null until setValues is called.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.syvirel.lyricalvideomaker.view.GBSlideBar.SlideBarSource;

public class SpeedSliderAdapter implements SlideBarSource {
    protected int[] values;
    protected String[] labels = {"1/4x", "1/2x", "2x", "4x"};
    protected StateListDrawable[] drawables;

    public SpeedSliderAdapter(Resources resources, int[] resIds) {
        int count = resIds.length;
        drawables = new StateListDrawable[count];
        for (int i = 0; i < count; i++) {
            Drawable d = resources.getDrawable(resIds[i]);
            // A plain drawable is wrapped under the empty state set, which matches every state, so
            // it shows unchanged whatever state the bar applies.
            if (d instanceof StateListDrawable) {
                drawables[i] = (StateListDrawable) d;
            } else {
                drawables[i] = new StateListDrawable();
                drawables[i].addState(new int[0], d);
            }
        }
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public String getLabel(int index) {
        // labels and values are indexed independently of drawables, so each needs at least
        // getCount entries.
        return labels[index];
    }

    @Override
    public StateListDrawable getDrawable(int index) {
        return drawables[index];
    }

    @Override
    public int getValue(int index) {
        return values[index];
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }
}
