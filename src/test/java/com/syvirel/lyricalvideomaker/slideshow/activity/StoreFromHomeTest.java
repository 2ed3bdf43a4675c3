/*
 * Opens the fully set-up home screen and checks that tapping its materials button starts
 * MaterialActivity. It reads the started intent from Robolectric's record instead of launching the
 * store itself.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreFromHomeTest {

    @Test
    public void theMaterialsButtonOpensTheStore() {
        // setup() takes the activity through create, start and resume, so the screen is in the
        // state a user would see before the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_materials).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialActivity.class.getName(), started.getComponent().getClassName());
    }
}
