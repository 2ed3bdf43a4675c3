/*
 * Builds a RotateViewGroup's layout params from an attribute set and adds one plain View child
 * with them. It then measures the group with no size limits and checks the parsed flags and the
 * group's measured size.
 */
package com.syvirel.lyricalvideomaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotateViewGroupTest {

    /** A child laid out with recycle off and a quarter turn, as the capture cells declare it. */
    @Test
    public void aChildTurnedAQuarterSwapsTheGroupsWidthAndHeight() {
        Context context = RuntimeEnvironment.getApplication();
        // The child asks for 200 by 100 pixels. rotateAngle is given as -270, and the test expects
        // it stored as 90: the same quarter turn, since -270 + 360 = 90.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "200px")
                .addAttribute(android.R.attr.layout_height, "100px")
                .addAttribute(R.attr.recycle, "false")
                .addAttribute(R.attr.rotateAngle, "-270")
                .build();
        RotateViewGroup group = new RotateViewGroup(context);
        RotateViewGroup.RotateLayoutParams params =
                (RotateViewGroup.RotateLayoutParams) group.generateLayoutParams(attrs);
        group.addView(new View(context), params);

        // UNSPECIFIED specs of size 0 put no bound on the group, so the 100 by 200 result can only
        // come from the child's turn swapping its sides.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        group.measure(unspecified, unspecified);

        assertFalse(params.recycle);
        assertEquals(90, params.angle);
        assertEquals(100, group.getMeasuredWidth());
        assertEquals(200, group.getMeasuredHeight());
    }
}
