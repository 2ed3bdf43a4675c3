package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertNotNull;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeShowsItsEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_home_new_video));
    }
}
