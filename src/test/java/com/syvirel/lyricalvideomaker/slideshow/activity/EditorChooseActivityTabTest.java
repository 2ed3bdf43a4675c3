package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityTabTest {

    /** The picker as the home screen's "new video" button starts it. */
    private EditorChooseActivityTab pickerFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_new_video).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EditorChooseActivityTab.class, started).setup().get();
    }

    @Test
    public void aClipPickedThroughTheSystemPickerOpensTheEditorWithIt() {
        EditorChooseActivityTab picker = pickerFromHome();
        Intent picked = new Intent().setData(Uri.parse("file:///sdcard/DCIM/clip1.mp4"));
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_OK, picked);

        picker.findViewById(R.id.btn_choose_next).performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorChooseActivityTab.EDITOR_ACTIVITY, editor.getComponent().getClassName());
        assertEquals("image/video", editor.getStringExtra("load_type"));
        assertEquals("/sdcard/DCIM/clip1.mp4", editor.getStringArrayListExtra("chosen_paths").get(0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nextWithNothingChosenShowsTheTipAndStaysInThePicker() {
        EditorChooseActivityTab picker = pickerFromHome();
        picker.onActivityResult(EditorChooseActivityTab.REQUEST_SYSTEM_PICKER, Activity.RESULT_CANCELED, null);

        picker.findViewById(R.id.btn_choose_next).performClick();

        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_nothing_tip_p7),
                ShadowToast.getTextOfLatestToast());
    }
}
