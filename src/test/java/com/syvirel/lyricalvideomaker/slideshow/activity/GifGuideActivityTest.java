/*
 * Robolectric tests that drive the home screen's settings dialog into a guide activity. The steps
 * are: click the settings button, click a dialog list item, read back the intent it recorded,
 * build the guide from that intent, move its pager to the last page, then click that page's start
 * control and check the activity is finishing. The first test pages with the next button, while
 * the second jumps the pager straight to its final item.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvirel.lyricalvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GifGuideActivityTest {

    @Test
    public void theTipsOpenedFromTheSettingsArePagedAndStartEndsThem() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_settings).performClick();
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The item click does not launch anything; it only records the started intent, which is
        // read back below and used to build the guide.
        shadowOf(settings.getListView()).performItemClick(5);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GifGuideActivity.class.getName(), started.getComponent().getClassName());
        GifGuideActivity guide = Robolectric.buildActivity(GifGuideActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.func_guide_viewpager);
        int pages = pager.getAdapter().getCount();
        View next = guide.findViewById(R.id.bt_next);

        // Starting from page 0, pages minus one clicks reach the last page: with 4 pages the loop
        // clicks 3 times and stops on item 3. Idling the main looper after each click runs posted
        // work before the next click.
        for (int i = 1; i < pages; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(pages - 1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        View start = guide.findViewById(R.id.bt_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theWhatIsNewGuideOpenedFromTheSettingsShowsItsPagesAndStartEndsIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_settings).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(4);
        FuncGuideActivity guide = Robolectric.buildActivity(FuncGuideActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.func_guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the page at item 2 exists, and the test takes the last fragment in the
        // manager's list as that page.
        List<Fragment> shown = guide.getSupportFragmentManager().getFragments();
        View start = shown.get(shown.size() - 1).getView().findViewById(R.id.func_guide_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
    }
}
