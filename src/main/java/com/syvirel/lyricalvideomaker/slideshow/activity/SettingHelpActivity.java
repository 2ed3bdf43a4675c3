/*
 * Shows the help page in a WebView. loadHelp sets up the toolbar, chooses the WebView cache mode
 * from network availability, and posts a task to the main Handler that loads a bundled HTML help
 * file picked by the application's language code. A server URL is also built from ConfigServer and
 * the language code, but it is only written to the debug log. The back key steps back through the
 * WebView's history before it closes the activity.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

import org.dradelor.videoeditor.database.ConfigServer;

@SuppressLint("JavascriptInterface")
public class SettingHelpActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private Handler handler;
    private Context context;
    private ProgressDialog progressDialog = null;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_help_layout);
        context = this;
        loadHelp();
    }

    /**
     * Home closes the activity directly rather than through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void loadHelp() {
        url = ConfigServer.getAdsUrl() + "getSettingHelp&lang="
                + VideoEditorApplication.languageCode;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_help_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        handler = new Handler();
        webView = (WebView) findViewById(R.id.webview);
        // When online, pages always come fresh from the network; when offline, only cached copies
        // are used.
        if (DeviceInfo.isNetworkAvailable(context))
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_NO_CACHE);
        else
            webView.getSettings().setCacheMode(
                    WebSettings.LOAD_CACHE_ONLY);
        // Posting defers the load to a later turn of the main loop, after onCreate has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the exact code "zh-CN" gets the Chinese page; any other code, such as
                // "zh-TW", falls back to English.
                if (VideoEditorApplication.languageCode.equals("zh-CN")) {
                    webView.loadUrl("file:///android_asset/help/setting_help_zh-CN.html");
                } else {
                    webView.loadUrl("file:///android_asset/help/setting_help_en-US.html");
                }
            }
        });
        DebugLog.logInfo("cxs", "url=" + url);
    }

    /**
     * Back goes to the previous page while the WebView has history; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
