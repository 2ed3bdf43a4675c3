/*
 * Takes a link from the "OriginalUrl" intent extra and opens it as an app-store page, following
 * web redirects first when needed. onCreate checks connectivity, then either opens a store link at
 * once or loads the link in a hidden WebView whose client watches each page start for a store URL.
 * A dialog fragment with a pulsing icon covers the wait. The activity finishes when a store link
 * opens, when a load error sends the stored originalUrl to any viewer, or when the dialog is
 * dismissed.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;

public class MarketUrlRedirectActivity extends FragmentActivity {
    private String originalUrl;
    private WebView webView;

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without an active network the redirect chain can't be followed, so the activity ends
        // with a toast before the extra is even read.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_connect_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.originalUrl = getIntent().getStringExtra("OriginalUrl");
        // A missing or empty extra ends the activity with nothing opened.
        if (TextUtils.isEmpty(this.originalUrl)) {
            finish();
        } else if (isMarketUrl(this.originalUrl)) {
            openMarketUrl(this.originalUrl);
            finish();
        } else {
            // Load the URL in a hidden WebView to follow redirects until a market URL shows up
            this.webView = new WebView(this);
            // The WebView only drives the redirect chain, and the dialog shown below is what the
            // user sees.
            this.webView.setVisibility(View.GONE);
            setContentView(this.webView);
            // JavaScript is on so that redirects made by page scripts also reach onPageStarted.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setSavePassword(false);
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.loadUrl(this.originalUrl);
            // The dialog is shown after loading starts, and dismissing it finishes the activity
            // through onDismiss.
            RedirectingDialogFragment.newInstance().show(getSupportFragmentManager(), "UrlRedirectingDialogFragment");
        }
    }

    @Override
    protected void onDestroy() {
        // webView is still null when onCreate ended early, for example when offline or when a
        // store link was opened directly.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    private void openMarketUrl(String str) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
        // The target starts in its own task while this activity finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the intent to the store package keeps other apps, such as a browser, from
        // claiming https links. Failed starts are logged and never rethrown.
        if (isPackageInstalled(this, "com.android.vending")) {
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("MarketUrlRedirect", "Exception when open url with Global", e);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    Log.e("MarketUrlRedirect", "Exception when open url", e2);
                }
            }
        } else {
            // Without the store package, any app that handles the URI may open it. If none does,
            // the error is only logged.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e3) {
                Log.e("MarketUrlRedirect", "Exception when open url", e3);
            }
        }
    }

    private boolean isMarketUrl(String str) {
        return str.startsWith("market://details") || str.startsWith("https://play.google.com") || str.startsWith("http://play.google.com");
    }

    /**
     * Any lookup failure counts as not installed. The flag value 0 requests no extra package
     * details.
     */
    private static boolean isPackageInstalled(Context context, String str) {
        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * "connectivity" is the Context.CONNECTIVITY_SERVICE key. The method returns true only when an
     * active network exists and reports itself available. A missing manager counts as offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            activeNetworkInfo = null;
        } else {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * One callback ends the redirect chain on success and the other on failure, and both stop
     * loading and finish the activity.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            Log.v("MarketUrlRedirect", "onPageStarted, url=" + str);
            // Each redirect hop fires onPageStarted, so the first hop with a store prefix is
            // opened. Loading stops so the page isn't fetched any further.
            if (!TextUtils.isEmpty(str) && MarketUrlRedirectActivity.this.isMarketUrl(str)) {
                MarketUrlRedirectActivity.this.openMarketUrl(str);
                webView.stopLoading();
                MarketUrlRedirectActivity.this.finish();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int i, String str, String str2) {
            Log.v("MarketUrlRedirect", "Error when load " + str2 + ", " + str + ", errorCode=" + i);
            // Any load error hands the original link to whatever app views it, not the hop that
            // failed.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MarketUrlRedirectActivity.this.originalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MarketUrlRedirectActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.v("MarketUrlRedirect", "Exception when open url", e);
            }
            webView.stopLoading();
            MarketUrlRedirectActivity.this.finish();
        }
    };

    /**
     * Its only content is the inflated layout. Dismissing it, for example with the back key, ends
     * the host activity.
     */
    public static class RedirectingDialogFragment extends DialogFragment {
        private View iconView;

        public static RedirectingDialogFragment newInstance() {
            RedirectingDialogFragment redirectingDialogFragment = new RedirectingDialogFragment();
            redirectingDialogFragment.setArguments(new Bundle());
            return redirectingDialogFragment;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            FragmentActivity activity = getActivity();
            // getActivity() returns null once the fragment is detached, and then finish is
            // skipped.
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // iconView is assigned in onCreateDialog, which the framework calls before onStart, so
            // it is set here.
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            // The icon pulses back and forth until onStop clears it.
            loadAnimation.setRepeatMode(Animation.REVERSE);
            loadAnimation.setRepeatCount(Animation.INFINITE);
            this.iconView.startAnimation(loadAnimation);
        }

        @Override
        public void onStop() {
            this.iconView.clearAnimation();
            super.onStop();
        }

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_market_url_redirect, null);
            this.iconView = inflate.findViewById(R.id.iv_icon);
            return new AlertDialog.Builder(getActivity()).setView(inflate).create();
        }
    }
}
