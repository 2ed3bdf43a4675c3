/*
 * Posts requests through HttpPoster.postEncrypted and through AsyncRequestTask to a MaterialServer
 * that serves files from a temporary folder, and checks the JSON list that comes back. Before each
 * test, setUp writes one music type list and starts the server, then hands its address to
 * ConfigServer, from which both the zone URL and the app server address are built. tearDown stops
 * the server and clears ApiUrls.baseUrl, which only the second test sets, so no test leaks that
 * static into the next.
 */
package com.syvirel.lyricalvideomaker.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calretor.community.model.RequestData;
import com.calretor.community.request.ApiUrls;
import com.calretor.community.request.AsyncRequestTask;
import com.calretor.community.request.TransferListener;

import materialserver.MaterialServer;

import org.dradelor.videoeditor.database.ConfigServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A material list asked for as ServerApi.requestZone asks (an encrypted POST to the zone address
 * of ConfigServer's setting), against the material server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpPosterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MaterialServer server;

    @Before
    public void setUp() throws Exception {
        // The file's path under lists matches the request path without its .htm suffix, which is
        // how the first test's request finds it.
        File lists = new File(folder.getRoot(), "lists/musicClient");
        lists.mkdirs();
        Files.write(new File(lists, "getMusicTypeList.json").toPath(),
                "{\"nextStartId\":2,\"musicTypelist\":[{\"id\":1,\"name\":\"Pop\"}]}"
                        .getBytes(StandardCharsets.UTF_8));
        server = new MaterialServer(folder.getRoot()).start();
        // Must run before any test builds a URL from getZoneUrl or getAppServer.
        ConfigServer.setServer(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Static state, so it is cleared here or the second test's address would carry over into
        // later tests.
        ApiUrls.baseUrl = null;
    }

    /**
     * Reads 1 KB at a time until -1 and decodes UTF-8 only once at the end, so a multi-byte
     * character split across two reads stays whole.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void listComesFromTheServerOfTheSetting() throws Exception {
        // The path is appended to the zone address with a trailing question mark, and the body is
        // the JSON start position.
        InputStream response = HttpPoster.postEncrypted(
                ConfigServer.getZoneUrl() + "/musicClient/getMusicTypeList.htm?", "{\"startId\":0}");
        assertNotNull(response);
        JSONObject list = new JSONObject(read(response));
        assertEquals(2, list.getInt("nextStartId"));
        assertEquals("Pop", list.getJSONArray("musicTypelist").getJSONObject(0).getString("name"));
        // actionId is not in the stored file, so this field was added on the way back, from the
        // request's path.
        assertEquals("/musicClient/getMusicTypeList.htm", list.getString("actionId"));
    }

    @Test
    public void aCommunityTaskHandsTheReplyAndItsProgressToItsCallerAsAsked() throws Exception {
        // One-element arrays let the anonymous callbacks write results that the test reads
        // afterwards.
        final String[] reply = new String[1];
        final int[] bytes = new int[1];
        // AsyncRequestTask takes its address from this static, built here from the app server
        // address with the suffix shown.
        ApiUrls.baseUrl = ConfigServer.getAppServer() + "1.0.1";
        RequestData request = new RequestData();
        request.setPath("/musicClient/getMusicTypeList.htm");
        request.setParams("{\"startId\":0}");
        AsyncRequestTask task = new AsyncRequestTask(new AsyncRequestTask.ResultCallback() {
            @Override
            public void onResult(String result) {
                reply[0] = result;
            }
        }, new TransferListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i) {
                bytes[0] += i;
            }
        });
        // get() blocks until the background work ends; idling the main looper then runs anything
        // the task posted to the main thread before the asserts read the results.
        task.execute(request).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pop", new JSONObject(reply[0]).getJSONArray("musicTypelist").getJSONObject(0).getString("name"));
        // The progress reports must add up to exactly the reply's UTF-8 byte count, so every byte
        // was reported once.
        assertTrue(bytes[0] > 0 && bytes[0] == reply[0].getBytes(StandardCharsets.UTF_8).length);
    }

    @Test
    public void listTheServerLacksGivesNothing() {
        // A path with no list file on the server gives null rather than a thrown exception.
        assertNull(HttpPoster.postEncrypted(
                ConfigServer.getZoneUrl() + "/soundClient/getSoundTypeList.htm?", "{\"startId\":0}"));
    }
}
