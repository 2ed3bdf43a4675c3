/*
 * Robolectric tests for reaching the materials store. One checks that the home materials button
 * records an intent naming MaterialActivity. The other checks that a Gson-parsed LyricsData
 * survives an intent extra's trip through a Parcel.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material2.LyricsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreFromHomeTest {

    @Test
    public void theMaterialsButtonOpensTheStore() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_materials).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MaterialActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aCategoryListReadFromTheStoreGoesIntoAnIntentWhole() {
        LyricsData categories = new Gson().fromJson("{\"lines\":[{\"index\":3,\"text\":\"cover.png\",\"translation\":\"Love\"}]}",
                LyricsData.class);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("categories", categories).writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it is rewound to 0 before
        // Intent.CREATOR reads the intent back.
        parcel.setDataPosition(0);
        LyricsData back = (LyricsData) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("categories");
        assertEquals("Love", back.getLines().get(0).getTranslation());
    }
}
