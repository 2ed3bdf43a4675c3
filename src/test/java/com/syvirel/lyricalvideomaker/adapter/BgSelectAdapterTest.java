/*
 * Builds BgSelectAdapter on the application's background list after setting the application's
 * selected background, then inflates two rows and checks which one shows its selection mark.
 */
package com.syvirel.lyricalvideomaker.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BgSelectAdapterTest {

    /** The editor's background dialog: the project's colour (value 6, the third colour) is marked. */
    @Test
    public void onlyTheChosenBackgroundColourIsMarked() {
        VideoEditorApplication app = (VideoEditorApplication) RuntimeEnvironment.getApplication();
        app.setSelectedBackground(6);
        BgSelectAdapter adapter = new BgSelectAdapter(app, app.getBackgroundList());
        FrameLayout parent = new FrameLayout(app);

        // Position 2 is the third entry, the one the selection should mark; position 0 stands for
        // any unmarked row.
        View chosen = adapter.getView(2, null, parent);
        View other = adapter.getView(0, null, parent);

        assertEquals(20, adapter.getCount());
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.item_select).getVisibility());
        // INVISIBLE rather than GONE is expected, so unmarked rows keep the mark's space.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.item_select).getVisibility());
    }
}
