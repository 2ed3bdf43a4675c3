/*
 * Startup screen that takes one of two paths. When launched with ACTION_PICK, it opens a video
 * chooser for a result and forwards that result to the caller; otherwise it opens the main screen
 * after a 5-second delay. Both paths wait for storage write permission, which is either already
 * held in onCreate or granted later in onRequestPermissionsResult. Alongside this, it starts
 * loading an interstitial ad and resets the "REMOTE_SHOW_VIDEOADS" preference to 0. On a worker
 * thread it then downloads a playlist from a configurable server, decodes it, and sets that
 * preference to 0 or 1 from the entry matching this package's name and version code.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.remote.AppEntry;
import com.syvirel.lyricalvideomaker.remote.codec.PlaylistDecoder;
import com.syvirel.lyricalvideomaker.ads.InterstitialAdManager;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.PermissionUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /** Another app asked for a video (ACTION_PICK): the app's chooser of its videos answers it. */
    public static boolean pickMode = false;
    /**
     * Request code for the chooser; onActivityResult handles only this value.
     */
    private static final int REQUEST_PICK_VIDEO = 2;

    /**
     * Set to false whenever the delayed launch of the main screen is scheduled.
     */
    private static boolean mainLaunched = true;

    /**
     * Read from preferences in onCreate before the download thread starts, because
     * loadRemotePlaylist builds its URL from it.
     */
    private static String serverBaseUrl;
    /**
     * Passed with mode 2 to PlaylistDecoder.decode.
     */
    private static String decodeKey = "YOUR_PLAYLIST_DECODE_KEY";

    /**
     * Created in onCreate before the download thread starts, so the thread's failure message
     * always finds it non-null.
     */
    private Handler handler = null;
    public final int statusSuccess = 0x01;
    public final int statusFailure = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is set when an existing task is brought forward. Finishing here skips all setup
        // below, so the splash never shows over a running task.
        boolean isLaunchFromTask = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isLaunchFromTask) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        FontCenter.getInstance().onUse();
        // Starts a font scan with no callback.
        VideoEditorApplication.scanFonts((FontScanCallBack) null);

        if(Intent.ACTION_PICK.equals(getIntent().getAction())) {
            // Static, so it stays true until onActivityResult or a permission refusal clears it.
            pickMode = true;
        }
        // The read-permission result is discarded; only the write permission decides the path
        // below.
        PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean write_external = PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(write_external) {
            if(pickMode) {
                startActivityForResult(new Intent(this, SelectVideoByShareActivity.class), REQUEST_PICK_VIDEO);
            }
            else {
                mainLaunched = false;
                // After 5000 ms the main screen opens with a fade transition and this activity
                // finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                        finish();
                    }
                }, 5000);
            }
        }
        else {
            // Request code 1 is the only case onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        DebugLog.logDebug("ADMOB", "SplashActivity load Admob ads");
        // The ad load starts on every launch, whether or not permission is already held.
        InterstitialAdManager.getInstance(this).loadAds(0);
        MainActivity.initialAdFlag = true;

        // Reset to 0 on each launch; only a downloaded entry for this package can later set it to
        // 1. The preference file and the key share the same name.
        SharedPreferences sharedPreferences = this.getSharedPreferences("REMOTE_SHOW_VIDEOADS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("REMOTE_SHOW_VIDEOADS", 0);
        editor.apply();


        // Every message value falls through to an empty case, so messages sent here have no
        // effect.
        handler = new Handler() {
            public void handleMessage(final Message msg) {

                switch (msg.what) {
                    case statusSuccess:
                        break;
                    case statusFailure:
                        break;
                    default:
                        break;
                }
            }
        };

        // A URL saved under "playlist_server_url" overrides the string resource.
        serverBaseUrl = getSharedPreferences("server_settings", MODE_PRIVATE)
                .getString("playlist_server_url", getString(R.string.playlist_server_url));
        // The download runs off the main thread because Android rejects network calls on it. Its
        // preference write can land after the main screen has already opened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRemotePlaylist();
            }
        }).start();
    }
    /**
     * Returns null when the package lookup throws.
     */
    private static PackageInfo getAppPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS|0x00004000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Read buffer and counters used by loadRemotePlaylist; totalBytes keeps growing across calls
     * on the same instance.
     */
    int bufferSize  = 2048;
    int totalBytes  = 0;
    byte[] buffer   = new byte[bufferSize];
    int bytesRead   = -1;

    /**
     * Expects a JSON object with an "applist" array whose entries hold "packagename", "ischecking"
     * and "lastestVersion". A missing key throws JSONException, which is caught and abandons the
     * remaining entries.
     */
    private void parseAppList(String pljsonstr) {

        Log.d("PPPPP", "parserJsonListStringNew: " + pljsonstr);
        try {
            JSONObject result = new JSONObject(pljsonstr);
            JSONArray applist = result.getJSONArray("applist");

            int     length = applist.length();
            List<AppEntry> localAppEntries = new ArrayList<AppEntry>();

            String pkName = getPackageName();
            int versionCode = getAppPackageInfo(this).versionCode;
            DebugLog.logDebug("PPPPP", "Current pkName:"+pkName+",VersionCode:"+versionCode);

            for(int i = 0; i < length; i++) {
                AppEntry app = new AppEntry();
                JSONObject appobject = applist.getJSONObject(i);
                app.packageName = appobject.getString("packagename");
                app.isChecking = appobject.getBoolean("ischecking");
                app.latestVersion = appobject.getInt("lastestVersion");
                Log.d("PPPPP", "LOOP packagename:"+app.packageName+",ischecking:"+app.isChecking+",lastestVersion:"+app.latestVersion);

                // Entries for other packages are only logged and collected.
                if(app.packageName.equals(pkName)) {
                    Log.d("PPPPP", "Bingo! packagename:"+app.packageName+",ischecking:"+app.isChecking);
                    SharedPreferences sharedPreferences = this.getSharedPreferences("REMOTE_SHOW_VIDEOADS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Example: installed 12 with latest 15 gives 1. Installed 15 with latest 15
                    // gives 0 when ischecking is true and 1 otherwise.
                    if(versionCode < app.latestVersion) {
                        Log.d("PPPPP", "Old version, just show video ads");
                        editor.putInt("REMOTE_SHOW_VIDEOADS", 1);
                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("RESULT_OLD_VERSION", bundle);
                    }
                    else {
                        if(app.isChecking == true) {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(this).logEvent("RESULT_ADMIN_CHECKING", bundle);
                            Log.d("PPPPP", "Lastest version, Admin is checking, don't show video ads");
                            editor.putInt("REMOTE_SHOW_VIDEOADS", 0);
                        } else {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(this).logEvent("RESULT_OTHER_CASE", bundle);
                            Log.d("PPPPP", "Other case, show video ads");
                            editor.putInt("REMOTE_SHOW_VIDEOADS", 1);
                        }
                    }
                    // apply writes asynchronously; if the list repeats this package, the last
                    // matching entry wins.
                    editor.apply();
                }
                localAppEntries.add(app);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches serverBaseUrl followed by "/playlist.txt", decodes the body and hands it to
     * parseAppList. Any failure leaves the preference at the 0 written in onCreate.
     */
    private void loadRemotePlaylist() {
        Log.d("PPPPP", "jsonParseNetwork");
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(this).logEvent("CONNECTING_SERVER", bundle);

        InputStream in = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String httpUrl = serverBaseUrl+"/playlist.txt";
        try{
            URL url = new URL(httpUrl);

            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

            if(httpConn == null) {
                DebugLog.logError("PPPPP", "connect server failed~~~\n");
                handler.sendEmptyMessage(1);
                if(in != null) {
                    try {
                        in.close();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                if(bos != null) {
                    try {
                        bos.close();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            // A read that stalls for more than 5 seconds throws and lands in the catch below.
            httpConn.setReadTimeout(5000);
            in = httpConn.getInputStream();

            // Copies the stream in chunks of up to 2048 bytes until read returns -1 at the end of
            // the stream.
            while((bytesRead = in.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
                totalBytes  += bytesRead;
            }
            // Converts the bytes using the platform default charset.
            String pljsonstr = bos.toString();

            Bundle bundle1 = new Bundle();
            FirebaseAnalytics.getInstance(this).logEvent("CONNECT_SERVER_SUCCESS", bundle1);

            Log.d("PPPPP", "jsonParseTest readed string:" + pljsonstr);
            // The body must be decoded before it is parsed as JSON.
            String decodeString = PlaylistDecoder.decode(pljsonstr, decodeKey, 2);
            Log.d("PPPPP", "jsonParseTest decoded string:" + decodeString);
            parseAppList(decodeString);
        }
        catch (Exception e){
            // Any exception from the connection, read, decode or parse ends here and sends message
            // 1 to the handler.
            DebugLog.logError("IPTV2", "connect server failed Exception~~~\n");
            handler.sendEmptyMessage(1);
        }
        finally {
            // Both streams are closed on every exit from the try block.
            if(in != null) {
                try {
                    in.close();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if(bos != null) {
                try {
                    bos.close();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** The video picked in the chooser (or none) goes back to the app that asked. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing pickMode before finishing lets a later normal launch in the same process go to
        // the main screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO) {
            pickMode = false;
            // The chooser's resultCode and data pass through unchanged, including a cancel with
            // null data.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + DebugLog.joinObjects(permissions) + " grantResults:" + DebugLog.joinInts(grantResults));

        switch (requestCode) {
            case 1: {
                // Only the first grant result is checked, which is the write permission because it
                // comes first in the requested array.
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(pickMode) {
                        startActivityForResult(new Intent(this, SelectVideoByShareActivity.class), REQUEST_PICK_VIDEO);
                    }
                    else {
                        mainLaunched = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                finish();
                            }
                        }, 5000);
                    }
                }
                else {
                    // On refusal the activity shows a tip, clears pickMode and finishes. A caller
                    // in pick mode then receives the default RESULT_CANCELED.
                    ResourceToastHelper.showResId(R.string.user_refuse_permission_write_storage_tip);
                    pickMode = false;
                    finish();
                }
                return;
            }
        }
    }
}
