/*
 * Shows a web page in a WebView, loading its URL from server settings with a resource default.
 * Back through the header's back area, a key listener on the WebView or onKeyDown first steps back
 * through web history and finishes only when none is left. When a page opens a new window, it gets
 * a child WebView that hands every link it loads to an outside app. The reload button shows the
 * progress dialog, hides the failure layout and loads the URL again.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;

@Deprecated
@SuppressLint("JavascriptInterface")
public class GameCenterActivity extends BaseActivity implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_center);
		context = this;
		initViews();
	}
	
	/**
	 * Assigned in onCreate before initViews runs, because initViews builds the progress dialog
	 * from it.
	 */
	private Context context;
	
	private WebView webView;
	private TextView titleView;
	private RelativeLayout backLayout,nextLayout;
	private RelativeLayout failedLayout;
	private Button reloadButton;
	
	private String url;
	private ProgressWheelDialog progressDialog;
	
	
	public void initViews() {
		progressDialog = ProgressWheelDialog.createProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		// Shared by the header's back area: it goes back one page if the WebView has history, else
		// closes the screen.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}else {
					finish();
				}
			}
		};
		
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(listener);
		
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextLayout.setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.home_game_center));
		
		failedLayout = (RelativeLayout) findViewById(R.id.layout_page_failed_bg);
		reloadButton = (Button) findViewById(R.id.btn_reload);
		
		webView = (WebView) findViewById(R.id.webview);
		WebSettings ws = webView.getSettings(); 
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		// With multiple-window support on, pages that open a new window reach onCreateWindow below
		// instead of loading in place.
		ws.setSupportMultipleWindows(true);
		
		// Uses the "game_center_url" server setting if one is saved, else the resource default.
		url = getSharedPreferences("server_settings", MODE_PRIVATE)
				.getString("game_center_url", getString(R.string.game_center_url));
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			public void onPageFinished(WebView view, String url) { 
				
			}
		});
		
		// The new WebView is added inside the opener and passed back through the WebViewTransport
		// in resultMsg. sendToTarget then lets WebView load the new window into it, and returning
		// true reports that a window was made.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onCreateWindow(WebView view,
					boolean isDialog, boolean isUserGesture,
					Message resultMsg) {
				WebView newWebView = new WebView(GameCenterActivity.this);
				view.addView(newWebView);
				((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
				resultMsg.sendToTarget();
				
				// Every URL the new window tries to load is sent as ACTION_VIEW to another app.
				// Returning true keeps the child WebView from loading it itself.
				newWebView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No installed app handles this link; ignore it.
						}
						return true;
					}
				});
				return true;
			}
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-down only, so the matching key-up does not cause a second goBack.
				// Returning false lets other keys, and back with no history, pass on.
				if(event.getAction() == KeyEvent.ACTION_DOWN){  
		            if((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){  
		            	webView.goBack();  
		                
		                return true;  
		            }  
		        }  
		         return false; 
			}
		});
		
		reloadButton.setOnClickListener(this);
		
		webView.loadUrl(url);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			progressDialog.show();
			failedLayout.setVisibility(View.GONE);
			webView.loadUrl(url);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back path for when the activity, not the WebView, receives the key; with no
		// history it falls through to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {  
			webView.goBack(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
