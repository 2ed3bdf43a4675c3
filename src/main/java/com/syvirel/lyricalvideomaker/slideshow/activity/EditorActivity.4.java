package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.ads.AdUnitIds;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.MSeekbarNew;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.util.ProVersion;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Editor screen. It previews the slideshow, opens the music modes and runs the export-quality
 * dialog with its rewarded-ad gate before exporting. It also listens for material download events.
 */
public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int currentMode;
    public static int currentState;
    public static Context appContext;
    public static int[] labelResIds = {
            R.string.music_preload_loacal,
            R.string.effectnone };
    public static boolean allowDurationUpdate = true;
    int glWidth;
    int glHeight;
    private String mediaType;
    private RelativeLayout editorLayout;
    // UI components
    private MSeekbarNew progressSeekBar;
    private boolean isDirty;
    private boolean haveSaveTemp = false;
    private HorizontalListView effectListView;
    private SlidingFxAdapter effectAdapter2;
    private AdView adView;
    private LinearLayout adContainer2;
    private boolean canUse1080Pro = false;
    private DisplayConfig player;
    private FxDataManager clipManager;
    private MediaDatabase mediaDatabase;
    private int exportQuality;
    Dialog loadingDialog2;
    ResolveInfo shareTarget;
    int selectedExportIndex;
    boolean encodeInProgress;
    boolean statusFlag;

    private void showQualityDialog(int quality_mode2, final ResolveInfo info) {
        shareTarget = info;
        // Copied into a final local so the click listener below can read the mode it was opened
        // with.
        final int quality = quality_mode2;
        selectedExportIndex = quality_mode2;
        // Warn when a video clip is larger than the resolution the device can export
        if (VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight >= 384000&&
                VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight < 921600){

            for (MediaClip clip:mediaDatabase.getClipArray() ) {
                if (clip.mediaType==0){
                    if (clip.video_w_real*clip.video_h_real>= VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight){
                        DebugLog.logInfo("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        // Stop at the first matching clip so the toast appears once, however many
                        // clips qualify.
                        break;
                    }
                }
            }
        }else if(VideoEditorApplication.getScreenWidth(appContext, true) * VideoEditorApplication.screenHeight == 921600){
            for (MediaClip clip:mediaDatabase.getClipArray() ) {
                if (clip.mediaType==0){
                    if (clip.video_w_real*clip.video_h_real>921600){
                        DebugLog.logInfo("cxs","EXPORT_SELECT_SHOW_DEFINITION_TOAST");
                        ResourceToastHelper.showResId(R.string.export_video_resolution_limit);
                        break;
                    }
                }
            }
        }

        View.OnClickListener shareBtnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DebugLog.logInfo("EditorActivity","export btn onClick is called~ MyView.beginOutPut:"+DisplayConfig.beginOutPut);
                // A second tap within the debounce window is dropped, so one dialog tap cannot
                // start two exports.
                if (isSecondTapWithinDebounce()) {
                    return;
                }
                // Check if any export action is performing
                if (DisplayConfig.beginOutPut) {
                    return;
                }
                SharedPreferences mVESharedPreferences;
                if(quality == 15){
                }
                else{
                }
                // Admob rewarded video state
                mVESharedPreferences = EditorActivity.this.getSharedPreferences("REWARD_VIDEO",
                        Context.MODE_PRIVATE);
                // A missing key reads as 0, so a fresh install goes through the rewarded-ad gate
                // below.
                int rewarded_flag = mVESharedPreferences.getInt("REWARDED_FLAG", 0);
                int remote_flag = EditorActivity.this.getSharedPreferences("REMOTE_SHOW_VIDEOADS",
                        Context.MODE_PRIVATE).getInt("REMOTE_SHOW_VIDEOADS",1);
                remote_flag = 1;
                DebugLog.logDebug("PPPPP","Ready export onClick rewarded_flag:"+rewarded_flag+",needShowVideoAds:"+remote_flag);
                // Handle the export type
                switch (v.getId()) {
                    // Export 1080P
                    case R.id.ll_1080HD_mode:
                    case R.id.ll_1080HD_mode_pro:
                    {
                        Bundle bundle =new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_CLICK", bundle);
                        // The ad gate applies only while both the stored flag and
                        // AdUnitIds.requestCode are 0; any other value exports directly.
                        if(rewarded_flag==0&&AdUnitIds.requestCode==0){
                            boolean can_upgrade_flag = false;
                            // When the rewarded ad is shown, can_upgrade_flag stays false, so this
                            // tap does not call exportVideo.
                            if (MainActivity.rewardedVideoAd!=null && MainActivity.rewardedVideoAd.isLoaded()){
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOW_VIDEOAD_SUCCESS", bundle2);
                                MainActivity.rewardedVideoAd.show();
                            }
                            else{
                                Log.d("PPPPP","1080P:Network error~~~");

                                // With no ad loaded, the export still goes ahead if a network is
                                // reported available; offline the user only gets the error toast.
                                if(isNetworkAvailable(EditorActivity.this)){
                                    can_upgrade_flag = true;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_LUCKY", bundle2);
                                    Toast.makeText(appContext,R.string.unlock_now,Toast.LENGTH_LONG).show();
                                }
                                else{
                                    can_upgrade_flag = false;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_SHOWAD_V2_FAILED", bundle2);
                                    Toast.makeText(appContext,R.string.network_connect_error,Toast.LENGTH_LONG).show();
                                }
                            }
                            // The quality dialog is closed in every gate outcome, whether or not
                            // the export starts.
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            if(can_upgrade_flag){
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle2);
                                DebugLog.logInfo("EditorActivity","mode_1080p_pro export btn onClick is called~");
                                DebugLog.logInfo("PPPPP","OUTPUT_CLICK_1080P_QUALITY");
                                VideoEditorPrefs.setQualityOption(appContext,2);
                                // Value 3 makes the resolution step below force 1080x1920.
                                exportQuality = 3;
                                DebugLog.logInfo("cxs","OUTPUT_CLICK_1080P_QUALITY_PRO");
                                VideoEditorPrefs.setExportType(appContext,3);
                                SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                        MODE_PRIVATE).edit();
                                // The flag is put back to 0 after each 1080 export, so the next
                                // 1080 export passes the gate again.
                                editor.putInt("REWARDED_FLAG", 0);
                                editor.apply();
                                exportVideo();
                            }
                        }
                        else{
                            Bundle bundle2 =new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_1080HD_EXPORT_START", bundle2);
                            DebugLog.logInfo("EditorActivity","mode_1080p_pro export btn onClick is called~");
                            DebugLog.logInfo("PPPPP","OUTPUT_CLICK_1080P_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext,2);
                            exportQuality = 3;
                            DebugLog.logInfo("cxs","OUTPUT_CLICK_1080P_QUALITY_PRO");
                            VideoEditorPrefs.setExportType(appContext,3);
                            SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                    MODE_PRIVATE).edit();
                            editor.putInt("REWARDED_FLAG", 0);
                            editor.apply();
                            exportVideo();
                        }
                    }
                        break;
                    // Export HD
                    case R.id.ll_HD_mode:
                    {
                        Bundle bundle =new Bundle();
                        FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_CLICK", bundle);
                        // Same gate as the 1080 branch; an HD export reached through the gate does
                        // not set exportQuality or the quality option.
                        if(rewarded_flag==0&&AdUnitIds.requestCode==0){
                            boolean can_upgrade_flag = false;
                            if (MainActivity.rewardedVideoAd!=null && MainActivity.rewardedVideoAd.isLoaded()){
                                Log.d("ADMOB_DEBUG","Videoads loaded, remote_flag==1, Show the Video Ads");
                                Bundle bundle2 =new Bundle();
                                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOW_VIDEOAD_SUCCESS", bundle2);
                                MainActivity.rewardedVideoAd.show();
                            }
                            else{
                                Log.d("PPPPP","Network error~~~");
                                if(isNetworkAvailable(EditorActivity.this)){
                                    can_upgrade_flag = true;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_LUCKY", bundle2);
                                    Toast.makeText(appContext,R.string.unlock_now,Toast.LENGTH_LONG).show();
                                }
                                else{
                                    can_upgrade_flag = false;
                                    Bundle bundle2 =new Bundle();
                                    FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_SHOWAD_V2_FAILED", bundle2);
                                    Toast.makeText(appContext,R.string.network_connect_error,Toast.LENGTH_LONG).show();
                                }
                            }
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            if(can_upgrade_flag){
                                SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                        MODE_PRIVATE).edit();
                                editor.putInt("REWARDED_FLAG", 0);
                                editor.apply();
                                VideoEditorPrefs.setExportType(appContext,2);
                                exportVideo();
                            }
                        }
                        else{
                            Bundle bundle2 =new Bundle();
                            FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("EXPORT_HD_EXPORT_START", bundle2);
                            DebugLog.logInfo("EditorActivity","mode_hd export btn onClick is called~");
                            DebugLog.logInfo("PPPPP","OUTPUT_CLICK_KEEP_QUALITY");
                            VideoEditorPrefs.setQualityOption(appContext,1);
                            exportQuality = 2;
                            if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                                loadingDialog2.dismiss();
                                loadingDialog2 = null;
                            }
                            SharedPreferences.Editor editor = getSharedPreferences("REWARD_VIDEO",
                                    MODE_PRIVATE).edit();
                            editor.putInt("REWARDED_FLAG", 0);
                            editor.apply();
                            VideoEditorPrefs.setExportType(appContext,2);
                            exportVideo();
                        }
                    }
                        break;
                    // Fast export
                    case R.id.ll_fast_mode:
                        DebugLog.logInfo("EditorActivity","mode_fast export btn onClick is called~");
                        DebugLog.logInfo("PPPPP","OUTPUT_CLICK_COMPRESS_QUALITY");
                        VideoEditorPrefs.setQualityOption(appContext,0);
                        // Fast export has no ad gate and always exports on tap.
                        exportQuality = 1;

                        if(loadingDialog2!=null&&loadingDialog2.isShowing()){
                            loadingDialog2.dismiss();
                            loadingDialog2 = null;
                        }

                        VideoEditorPrefs.setExportType(appContext,1);
                        exportVideo();
                        break;
                    default:
                        break;
                }

                // Output resolution
                if (exportQuality == 3) {
                    // A branch that does not assign exportQuality leaves the value from an earlier
                    // tap, and that value decides this size. These sizes are assigned after
                    // exportVideo() has already been called in the branch above.
                    FxConfig.exportWidth = 1080;
                    FxConfig.exportHeight = 1920;
                }else if(FxConfig.pendingAction!=0
                        &&FxConfig.pendingResult!=0){
                    FxConfig.exportWidth = FxConfig.pendingAction;
                    FxConfig.exportHeight = FxConfig.pendingResult;
                }
                // This runs for every tap that passed the two early checks, including taps whose
                // branch did not call exportVideo.
                exportAndShare(quality, info);
            }
        };

        String[] qualityOptions;
        // "1080_pro" is offered only when controls are enabled, the activity allows it, the
        // shorter screen side is at least 1080 and the app is not restricted.
        if (FxConfig.showControls && canUse1080Pro && Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080 && !VideoEditorApplication.isRestricted()) {
            qualityOptions = new String[]{"1080_pro", "fast", "hd"};
        } else {
            // Both arrays have three entries, so "fast" and "hd" keep indexes 1 and 2 whichever
            // list is built.
            qualityOptions = new String[]{"", "fast", "hd"};
        }

        // When ads cannot be shown, both flags are cleared. Otherwise cursorY 0 turns on the
        // toolbar and 1 turns on the menu. Any other cursorY leaves both flags as they were.
        if (!ProVersion.canShowAds(appContext)){
            FxConfig.showMenu = false;
            FxConfig.showToolbar = false;
        }else{
            if (FxConfig.cursorY==0){
                FxConfig.showToolbar = true;
            }else if(FxConfig.cursorY==1){
                FxConfig.showMenu = true;
            }
        }

        Log.e("PPPPP","setVideoQualityDialogVungle FINAL");
        Log.e("PPPPP","setVideoQualityDialogVungle toggleExportVideoDialog_bottom");
        // The dialog is kept in loadingDialog2 so the export branches can dismiss it.
        loadingDialog2 = DialogUtils.showShareExportTypeDialog(this,qualityOptions,shareBtnClickListener);

    }

    /**
     * Returns true only when an active network exists and reports itself available; a null manager
     * or no active network gives false.
     */
    public boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With false, a banner is created only if none exists yet, and it uses the backup unit id.
     * With true, a new AdView always replaces the current one and uses the default id.
     */
    private void initBannerAd(boolean _b_using_defalt) {
        if(adView==null || _b_using_defalt) {
            adView = new AdView(this);
        }
        else{
            return;
        }

        if(!_b_using_defalt){
            Log.e("ADMOB", "Admob Banner initAdview:NEW_BANNER_HIGH_ID");
            adView.setAdUnitId(AdUnitIds.interstitialAdUnitBackup);
        }
        else{
            Log.e("ADMOB", "Admob Banner initAdview:BANNER_ADMOB_ID");
            adView.setAdUnitId(AdUnitIds.interstitialAdUnit);
        }

        adView.setAdSize(AdSize.BANNER);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.e("ADMOB", "Admob Banner onAdLoaded:");
                if(adView!=null) {
                    if(adView.getAdUnitId()==AdUnitIds.interstitialAdUnitBackup) {

                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("ADMOB", "Admob Banner onAdFailedToLoad:"+i);
                Log.e("ADMOB", "Admob Banner ERROR_CODE_INTERNAL_ERROR is 0");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_INVALID_REQUEST is 1");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_NETWORK_ERROR is 2");
                Log.e("ADMOB", "Admob Banner ERROR_CODE_NO_FILL is 3");
                super.onAdFailedToLoad(i);
                // 因为填充错误（possible ad failure: Mediation no-fill），没有广告展现
                if(i==3){
                    Log.e("ADMOB", "Admob Banner onAdFailedToLoad: Bingo! Switch to default ID");
                    initBannerAd(true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication();
            }
        };
        adView.setAdListener(adListener);

        // The container is cleared first so a replacement AdView does not sit beside the old one.
        adContainer2.removeAllViews();
        adContainer2.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Log.e("ADMOB", "Admob Banner addView and loadAd");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        float renderTime = 0;
        Bundle bundle;

        switch (item.getItemId()) {
            case R.id.timelinemode: // mode_timeline
                bundle= new Bundle();
                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("MUSIC_TIMELINEMODE_CLICK", bundle);
                DebugLog.logInfoWithContext("cxs",this,"CLICK_EDITOR_SCREEN_BG_MUSIC");
                isDirty = true;
                // Cleared while the music screen is open; this is a static flag shared by every
                // instance.
                allowDurationUpdate = false;
                DebugLog.logInfo("cxs","toolbox_music");
                Intent intent = new Intent(appContext, ConfigMusicActivity.class);

                Bundle mbudle = new Bundle();
                mbudle.putSerializable("serializableImgData",
                        mediaDatabase);
                intent.putExtra("load_type", mediaType);

                // SETTING music volume (background)
                intent.putExtra("musicset_video", 50);
                intent.putExtra("musicset_voice", 50);

                // The current render time is passed along so the music screen opens at the same
                // position, together with the clip playing at that time.
                renderTime = player.getRenderTime();
                intent.putExtra("editorRenderTime", renderTime);
                int clipIndex = this.clipManager
                        .getClipIndexByTime(renderTime);
                intent.putExtra("editorClipIndex", clipIndex);
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                intent.putExtras(mbudle);
                // Request code 2 lets onActivityResult tell this result from the other child
                // screens.
                startActivityForResult(intent, 2);
                break;
            case R.id.simplemode: // mode_simpleedit
                bundle= new Bundle();
                FirebaseAnalytics.getInstance(EditorActivity.this).logEvent("MUSIC_SIMPLEMODE_CLICK", bundle);
                showSimpleModeEditor();

            default:
                break;
        }

        return false;
    }

    /**
     * Only event types 6 to 9 refresh the theme adapter; other event types are ignored.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            int type = event.getType();
            switch (type) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapter();
                    break;
            }
        }
    }
}
