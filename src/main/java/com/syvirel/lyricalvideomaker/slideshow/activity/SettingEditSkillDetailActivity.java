package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvirel.lyricalvideomaker.R;

public class SettingEditSkillDetailActivity extends BaseActivity{
    private WebView webView;
    private Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_skill_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This resource title is overwritten two lines later by the "title" extra.
        toolbar.setTitle(getResources().getText(R.string.setting_edit_skill));
        String title = getIntent().getStringExtra("title");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        webView = (WebView) findViewById(R.id.edit_skill_detail_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes the page open zoomed out to the screen
        // width; pinch zoom stays allowed, but the on-screen zoom buttons are hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // The content text goes into the markup as it is, so any HTML in that string is rendered.
        // The gif extra becomes the file name under android_asset.
        String html =
                "<br/>" + "<br/>" +
                "<div style='margin-left:20px;margin-right:20px'>" +
                "<font size='16px'>" +getIntent().getStringExtra("content") + "</font>"+
                "</div>" +
                "<br/>" + "<br/>" + "<br/>" +
                " <center> " +
                    "<img src='file:///android_asset/"+ getIntent().getStringExtra("gif") +"'>" +
                "</center>";
        // The image src is a complete asset URL, so it does not depend on the base URL, which is
        // passed as null.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
