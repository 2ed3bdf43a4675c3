/*
 * Shows the new-user guide web page in a WebView under a toolbar. onCreate loads the URL, then
 * sets up the toolbar and the WebView, which loads the page once. The WebView has JavaScript, DOM
 * storage and an 8 MB app cache in a private app directory. Back and the toolbar's home arrow both
 * finish the activity.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvirel.lyricalvideomaker.R;

public class HTML5Activity extends BaseActivity {
	
	private Toolbar toolbar;
	private WebView webView;
	/**
	 * The page shown: onCreate reads it from the "new_user_guide_url" server setting.
	 */
	public String url;
	private String cachePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		url = getSharedPreferences("server_settings", MODE_PRIVATE)
				.getString("new_user_guide_url", getString(R.string.new_user_guide_url));
		initToolbar();
		initWebView();
		
	}
	/**
	 * The up arrow is turned on and given the white back icon; pressing it reaches
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.home_new_user_guide));
		
		setSupportActionBar(toolbar);
		ActionBar actionBar;
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean flag = true;
		int i = item.getItemId();
		// Home is routed to onBackPressed, which finishes, and true marks the item as handled;
		// other items go to the default handling.
		if (i == android.R.id.home) {
			onBackPressed();
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		
		return flag;
	}
	private void initWebView(){
		Bundle extras = getIntent().getExtras();
		webView = (WebView) findViewById(R.id.global_container);
		WebSettings ws = webView.getSettings();
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH); 
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes for the app cache.
		ws.setAppCacheMaxSize(8*1024*1024);
		// getDir creates the private directory if it is missing, and the app cache is stored
		// there.
		cachePath= getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		ws.setAppCachePath(cachePath);
		ws.setAllowFileAccess(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setUseWideViewPort(true);//让webview读取网页，并将网页调整到适合webview的大小
		ws.setLoadWithOverviewMode(true);
		// This later call replaces the true set above, so file access ends up off.
		ws.setAllowFileAccess(false);
		// removeJavascriptInterface exists from API 11, so it is only called on SDK levels above
		// GINGERBREAD_MR1 (10).
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		// Each override only calls super, so loading, errors and page finish all get the default
		// WebViewClient behavior.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				
				super.onReceivedError(view, request, error);
			}
		});
		
	}
}
