/*
 * Checks that a request from another app for a video resolves to SelectVideoByShareActivity, and
 * that picking the first row returns the newest made video as a file URI. video() writes a file
 * into the folder given by StoragePaths.getOutputDirPath(1) and sets its modification time. The
 * two times make newer.mp4 the more recent file, and the test expects it to be listed first.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoByShareActivityTest {

    private File video(String name, long modified) throws Exception {
        File file = new File(StoragePaths.getOutputDirPath(1), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        // The time is in milliseconds since the epoch; 1600000000000 is later than 1000000000000,
        // so newer.mp4 is the more recently modified file.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void anotherAppAskingForAVideoGetsTheMadeVideoPicked() throws Exception {
        video("older.mp4", 1000000000000L);
        File newer = video("newer.mp4", 1600000000000L);

        // Another app asks Android for a video; the manifest offers this screen.
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits resolution to this app's own manifest, so the first match has to be
        // the picker.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(ask, 0);
        assertEquals(SelectVideoByShareActivity.class.getName(), found.get(0).activityInfo.name);
        // The launch intent copies the request and names the resolved component outright.
        Activity picker = AppStart.start(new Intent(ask).setClassName(found.get(0).activityInfo.packageName,
                found.get(0).activityInfo.name));

        ListView list = (ListView) picker.findViewById(R.id.export_listview);
        // Both files are listed, which means the row count does not depend on their times.
        assertEquals(2, list.getAdapter().getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("file://" + newer.getAbsolutePath()), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }
}
