/*
 * Runs the splash screen through a launcher start, another app's request to pick a video, a
 * refused permission, and a playlist fetch, using Robolectric shadows and the AppStart helpers to
 * answer permission prompts and advance the main looper. Each test checks three things: which
 * screen the splash starts, what result it hands back, and whether it finishes. In the pick test,
 * the splash opens the app's own video list for a result and passes the chosen file's Uri back to
 * the caller. The last test serves an encoded playlist from a local HTTP server and waits for a
 * preference the app writes after reading it.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startFromManifestReachesHomeAfterPermission() throws Exception {
        // The instanceof check fails the test early if the manifest's launcher entry resolves to a
        // different screen.
        Activity splash = AppStart.launchFromManifest();
        assertTrue(splash instanceof SplashActivity);
        AppStart.answerPermissions(splash, true);

        // The two waits bound the splash's timer from both sides: nothing may start within the
        // first 4 s, yet MainActivity must have been started by 5 s.
        AppStart.waitOnMainThread(Duration.ofSeconds(4));
        assertNull("opened before its delay", shadowOf(splash).getNextStartedActivity());
        AppStart.waitOnMainThread(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing keeps the splash off the back stack once the home screen has been started.
        assertTrue(splash.isFinishing());

        // Starting the captured intent proves it really builds the home screen, with its new-video
        // button in place.
        Activity home = AppStart.start(next);
        assertNotNull(home.findViewById(R.id.btn_home_new_video));
    }

    @Test
    public void anotherAppsPickOfAVideoIsAnsweredWithTheVideoPicked() throws Exception {
        // The file goes into the directory getOutputDirPath gives for 1, so the chooser below has
        // an entry at position 0 to tap.
        File video = new File(StoragePaths.getOutputDirPath(1), "made.mp4");
        // Only the file's existence matters to the asserts; its few bytes are never read back by
        // the test.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity splash = startPick();
        AppStart.answerPermissions(splash, true);

        // The app's chooser of its videos opens; the user taps the video.
        ShadowActivity.IntentForResult toChooser = shadowOf(splash).getNextStartedActivityForResult();
        // The chooser is started from the same intent the splash asked a result for, which is kept
        // for receiveResult below.
        Activity chooser = AppStart.start(toChooser.intent);
        ListView list = (ListView) chooser.findViewById(R.id.export_listview);
        // A ListView creates no child views until it is measured and laid out, so this 720x1280
        // pass is what makes getChildAt(0) non-null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        // Robolectric does not route results between activities by itself. The chooser's result
        // code and intent are therefore fed back to the splash by hand, paired with the original
        // request intent.
        shadowOf(splash).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        // The data must equal Uri.fromFile of the written file, so the caller receives a file Uri
        // for exactly that video.
        assertEquals(Uri.fromFile(video), shadowOf(splash).getResultIntent().getData());
        assertTrue(splash.isFinishing());
        // A later start from the launcher opens the home screen again.
        Activity launched = AppStart.launchFromManifest();
        AppStart.waitOnMainThread(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsTipAndFinishes() throws Exception {
        Activity splash = startPick();
        AppStart.answerPermissions(splash, false);

        // The toast uses a custom view, so its text is read from tv_toast_content rather than from
        // ShadowToast's plain text.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(splash.getString(R.string.user_refuse_permission_write_storage_tip), tip.getText().toString());
        assertTrue(splash.isFinishing());
        // Six seconds is past the 5 s delay seen in the first test, so a null here means the
        // refused splash scheduled no forward start at all.
        AppStart.waitOnMainThread(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The next start from the launcher, allowed this time, opens the home screen, not the video chooser.
        Activity launched = AppStart.launchFromManifest();
        // This time the permission is granted, so the ordinary launcher path must run.
        AppStart.answerPermissions(launched, true);
        AppStart.waitOnMainThread(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(launched).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another app asks Android to pick a video; the manifest offers the splash. */
    private static Activity startPick() throws Exception {
        // setPackage limits resolution to this app. get(0) therefore names one of its own
        // activities, and throws if the manifest offers none for a video pick.
        Intent pick = new Intent(Intent.ACTION_PICK).setType("video/*").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(pick, 0).get(0);
        // The resolved class is set explicitly, so the screen started is the one the manifest's
        // pick filter names, with the pick action and type kept.
        return AppStart.start(pick.setClassName(found.activityInfo.packageName, found.activityInfo.name));
    }

    @Test
    public void playlistNamingANewerVersionTurnsVideoAdsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The applist holds an unrelated package first, then an entry keyed by this app's package
        // name with lastestVersion 2. The key spellings are kept exactly as the JSON uses them.
        String json = "{\"applist\":[{\"packagename\":\"other.app\",\"ischecking\":true,\"lastestVersion\":9},"
                + "{\"packagename\":\"" + app.getPackageName() + "\",\"ischecking\":true,\"lastestVersion\":2}]}";
        // Base64 output is pure ASCII, so encoding it as US_ASCII gives the exact bytes to serve.
        final byte[] body = encode(json, "YOUR_PLAYLIST_DECODE_KEY").getBytes(StandardCharsets.US_ASCII);
        // Port 0 lets the system choose a free port, read back from getAddress below. Binding to
        // loopback keeps the server reachable only from this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/playlist.txt", exchange -> {
            // The content length has to be sent before the body is written, so body.length is
            // fixed up front.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // commit() writes synchronously, so the server URL is stored before the splash is
            // launched and reads it.
            app.getSharedPreferences("server_settings", Context.MODE_PRIVATE).edit()
                    .putString("playlist_server_url", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
            // Both storage permissions are granted up front on the shadow application, so nothing
            // in this test has to answer a prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            AppStart.launchFromManifest();

            SharedPreferences remote = app.getSharedPreferences("REMOTE_SHOW_VIDEOADS", Context.MODE_PRIVATE);
            // The update happens asynchronously, so the test polls until the flag reads 1. The
            // assertEquals after it still fails the test if the wait ended without the flag set.
            AppStart.waitUntil(() -> remote.getInt("REMOTE_SHOW_VIDEOADS", 0) == 1);
            assertEquals(1, remote.getInt("REMOTE_SHOW_VIDEOADS", 0));
        } finally {
            // stop(0) shuts the server down at once, and does so even when an assertion above has
            // failed.
            server.stop(0);
        }
    }

    /** The playlist as the server keeps it: the JSON's bytes XORed with the key, in Base64. */
    private static String encode(String json, String key) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The key repeats along the data. With a 3-byte key, data bytes 0, 3 and 6 are all XORed
        // with key byte 0. XOR is its own inverse, so running the same loop with the same key
        // gives the JSON back.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        // NO_WRAP keeps the Base64 text on a single line with no inserted newlines.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
