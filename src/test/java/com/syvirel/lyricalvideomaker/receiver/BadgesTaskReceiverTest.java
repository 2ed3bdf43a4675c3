/*
 * Runs BadgesTaskReceiver against a local HttpServer on a free port that answers /badge with a
 * fixed JSON body. It then checks the badge broadcast and the UserInfoPreferences the receiver
 * leaves behind. alarm() points ConfigServer at the server and sets the preferences so the first
 * interval has passed and the last request succeeded, then calls onReceive directly. The status
 * field picks the reply code, so one test gets 200 and the other gets 500 with the same body.
 */
package com.syvirel.lyricalvideomaker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvirel.lyricalvideomaker.AppStart;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.util.AppIconBadge;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BadgesTaskReceiverTest {

    /** The badge server on this machine: answers that the app has something new. */
    private HttpServer server;
    /**
     * Both fields are volatile because the handler runs on the server's thread while the test
     * reads askedFor and sets status.
     */
    private volatile String askedFor;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which alarm reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/badge", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Only the query string is kept; the tests check that it names getAppVerRedDot and
                // the package.
                askedFor = exchange.getRequestURI().getQuery();
                byte[] body = "{\"ret\":1,\"status\":1,\"interval_time\":24}".getBytes("UTF-8");
                // The reply code comes from status, which a test sets before calling alarm.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Intent lastBadgeBroadcast() {
        // Scans from the newest broadcast backward, so the latest badge update is returned, or
        // null if none was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (AppIconBadge.ACTION_BADGE_COUNT_UPDATE.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** The alarm's broadcast, the first interval (set at first run) having passed. */
    private void alarm(Context context) {
        ConfigServer.setServer("http://127.0.0.1:" + server.getAddress().getPort());
        UserInfoPreferences.setAppIconFirstBadgeIntervalTime(context, 60 * 60 * 1000L);
        UserInfoPreferences.setAppIconBadgeRequestSuccess(context, true);
        // A last badge time two hours ago, against a one-hour first interval, makes the interval
        // count as passed.
        UserInfoPreferences.setAppIconBadgeTime(context, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);

        new BadgesTaskReceiver().onReceive(context, new Intent(context, BadgesTaskReceiver.class));
    }

    @Test
    public void theBadgeAlarmPutsTheServersBadgeOnTheAppIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        alarm(context);
        // The wait's result is not asserted; the checks below catch a timeout.
        AppStart.waitUntil(() -> UserInfoPreferences.isBadgeAppIcon(context));

        Intent badge = lastBadgeBroadcast();
        assertNotNull(badge);
        assertEquals(1, badge.getIntExtra("badge_count", 0));
        assertEquals(context.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertTrue(askedFor.contains("getAppVerRedDot"));
        assertTrue(askedFor.contains("pkgName=" + context.getPackageName()));
        assertTrue(UserInfoPreferences.isBadgeAppIcon(context));
        // interval_time 24 in the reply is stored as 24 hours in milliseconds, 86,400,000.
        assertEquals(24 * 60 * 60 * 1000L, UserInfoPreferences.getAppIconRepeatBadgeIntervalTime(context));
    }

    @Test
    public void aFailedBadgeRequestTakesAShownBadgeOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A badge is marked as shown first, so the failure has one to take off.
        UserInfoPreferences.setBadgeAppIcon(context, true);
        status = 500;

        alarm(context);
        AppStart.waitUntil(() -> !UserInfoPreferences.isAppIconBadgeRequestSuccess(context));

        Intent badge = lastBadgeBroadcast();
        assertNotNull(badge);
        // The default of -1 keeps an absent extra from passing as a count of 0.
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertFalse(UserInfoPreferences.isBadgeAppIcon(context));
        assertFalse(UserInfoPreferences.isAppIconBadgeRequestSuccess(context));
    }
}
