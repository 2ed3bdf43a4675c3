/*
 * Runs the evening media-scan push from the scan broadcast through to the editor. The test moves
 * the default time zone so it is 21:00 locally, opens the home screen so the daily alarm is
 * scheduled, and serves twenty real PNG files through a content provider registered under the
 * media store's authority. It then resolves the broadcast's receiver from the manifest and waits
 * for notification 1002. It checks the notification's delete and tap intents, follows the tap
 * through the first-use dialog into the editor, and reads the project length the editor shows.
 */
package com.syvirel.lyricalvideomaker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.service.LoginRewardsService;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.EditorStart;
import com.syvirel.lyricalvideomaker.slideshow.activity.FileScanNotificationOpenActivity;
import com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileScanNotificationTest {

    /**
     * Read when JUnit builds the test instance, before the test changes the JVM-wide default zone.
     * restoreZone puts it back so later tests in the same JVM do not run in the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The device's media store: the photos it indexed (what Android's media provider answers). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The column names are the media store's image columns. The test adds one row per photo,
         * with date_modified in seconds since the epoch.
         */
        final MatrixCursor photos = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name",
                "bucket_id", "date_modified", "duration"});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the external images URI gets the filled cursor. Any other URI, such as a video
            // query, gets an empty cursor with the same columns, so only the photos are found.
            // Every images query gets the same cursor object.
            return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? photos
                    : new MatrixCursor(photos.getColumnNames());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anEveningMediaScanOfADaysPhotosIsPushedAndItsTapOpensThemInTheEditor() throws Exception {
        // The scan runs from eight in the evening: a zone where it is that late now.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Finds the whole-hour offset that makes local time 21:00 now. Example: at 15:00 UTC, (21
        // - 15 + 24) % 24 = 6; at 03:00 UTC the result is 18.
        int offset = (21 - hour + 24) % 24;
        // Offsets above 12 become negative so they stay within real GMT offsets. For example, 18
        // becomes -6, and 03:00 UTC minus six hours is 21:00 of the previous local day. "%+03d"
        // writes the sign and two digits, giving "GMT+06:00" or "GMT-06:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        Context context = RuntimeEnvironment.getApplication();
        // The home starts the daily check, whose alarm goes to the same receiver as the scan's broadcast.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Builds the service that the home screen asked to start, so its onCreate runs and
        // schedules the alarm checked next.
        Robolectric.buildService(LoginRewardsService.class, shadowOf(home).getNextStartedService()).create();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm's PendingIntent must name the same receiver class that the manifest
        // registers for the scan broadcast.
        assertEquals(BusinessTimeTaskReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        // The app was first run on an earlier day (the scan skips that day).
        VideoEditorPrefs.setFirstRunAppLoginDate(context, "2020-01-01");
        // Registered under MediaStore.AUTHORITY, so the app's media store queries through its
        // content resolver reach this provider.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The public DCIM/Camera folder. The rows added below point at real files written here.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        // Ten photos taken this evening and ten yesterday: two days, two moments (the media store dates in seconds).
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 20; i++) {
            // Indexes 0-9 become IMG_0..IMG_9, and 10-19 become OLD_0..OLD_9.
            File photo = new File(camera, (i < 10 ? "IMG_" : "OLD_") + i % 10 + ".png");
            FileOutputStream out = new FileOutputStream(photo);
            // A 16x9 bitmap encoded as PNG, so each row's path holds a decodable image.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Row ids run from 1 to 20, all in bucket "1" named Camera. Each date is now minus one
            // minute per index within its group, and the second group loses a further day. So
            // IMG_9 is now - 540 s, OLD_0 is now - 86400 s and OLD_9 is now - 86940 s.
            mediaStore.photos.addRow(new Object[]{i + 1, photo.getAbsolutePath(), "Camera", "1", now - 60 * (i % 10) - 86400 * (i / 10), 0});
        }

        // Android hands the scan's broadcast to the receiver the manifest names for it.
        Intent scanned = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(camera));
        // The receiver is resolved through the package manager, so the assertion checks the
        // manifest's filter for this action and file URI. The resolved class is then built by
        // name, and its onReceive is called directly, as on delivery.
        List<ResolveInfo> found = context.getPackageManager().queryBroadcastReceivers(scanned, 0);
        assertEquals(BusinessTimeTaskReceiver.class.getName(), found.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(context, scanned);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is not there yet when onReceive returns, so the test polls until id
        // 1002 appears.
        AppStart.waitUntil(() -> shadowOf(notifications).getNotification(1002) != null);

        Notification pushed = shadowOf(notifications).getNotification(1002);
        assertNotNull(pushed);
        assertEquals(context.getString(R.string.file_scan_notification_title), pushed.tickerText.toString());
        // Dismissing the notification sends its delete intent to LocalPushDeleteReceiver.
        assertEquals(LocalPushDeleteReceiver.class.getName(),
                shadowOf(pushed.deleteIntent).getSavedIntent().getComponent().getClassName());
        Intent tap = shadowOf(pushed.contentIntent).getSavedIntent();
        assertEquals(FileScanNotificationOpenActivity.class.getName(), tap.getComponent().getClassName());
        // The notification is today's moment: this evening's ten photos.
        assertEquals(10, ((MediaDatabase) tap.getSerializableExtra("momentImages")).getClipArray().size());

        // The first tap asks whether to open such scans in the editor; yes opens this one.
        FileScanNotificationOpenActivity opened = Robolectric.buildActivity(FileScanNotificationOpenActivity.class, tap)
                .setup().get();
        // The first open shows a dialog; its OK button is the answer that leads on to the editor.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.bt_dialog_ok).performClick();
        Intent editor = shadowOf(opened).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        MediaDatabase moment = (MediaDatabase) editor.getSerializableExtra("momentImages");
        // IMG_9 carries the earliest date of today's ten photos (now - 540 s), so clip 0 being
        // IMG_9 shows the moment is ordered oldest first.
        assertEquals(camera.getAbsolutePath() + "/IMG_9.png", moment.getClip(0).path); // the day's first photo
        // OK is stored: the open preference reads 1 afterwards.
        assertEquals(1, VideoEditorPrefs.getFileScanNotificationOpen(context));
        EditorActivity edit = EditorStart.open(editor).get();
        // A frame drawn as the GL thread draws it reports the project's length to the editor.
        EditorStart.renderer(edit).onDrawFrame(null);
        // Runs what the frame posted to the main thread, so the label is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Ten photo clips make a 20 s project, two seconds each. This is the same per-photo length
        // as EditorActivityTest's one-photo project, which shows "00:02".
        assertEquals("00:20", ((android.widget.TextView) edit.findViewById(R.id.tx_bar_2)).getText().toString());
    }
}
