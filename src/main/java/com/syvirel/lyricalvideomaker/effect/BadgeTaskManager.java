/*
 * Asks a config server whether the launcher icon should show a badge and how many hours to wait
 * between checks, and keeps the timing and badge state in UserInfoPreferences. handleFirstRun
 * stamps the start time and uses requestInterval to store the first-badge interval. scheduleCheck
 * compares the time since the last stamp against that first interval, or against the repeat
 * interval after the first pass, before calling requestRedDot. scheduleRepeat calls requestRedDot
 * without any time gate. Both static request methods run a blocking HTTP GET on a new thread, so
 * their callbacks usually run off the main thread. Successful red-dot replies store a new repeat
 * interval and show or clear the badge only when the stored flag disagrees with the reply.
 */
package com.syvirel.lyricalvideomaker.effect;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.UserInfoPreferences;
import com.syvirel.lyricalvideomaker.fileio.IoConstants;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.AppIconBadge;
import com.syvirel.lyricalvideomaker.util.NetworkUtil;
import com.syvirel.lyricalvideomaker.util.VersionUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 角标请求
 */
public class BadgeTaskManager {
    /**
     * Connect timeout of 5000 ms, used by both requests. Only the connection phase is bounded.
     */
    public static  int connectTimeout = 5* 1000;
    /**
     * Converts server intervals, given in hours, to milliseconds. It is a long, so interval_time *
     * hourMillis is computed in long arithmetic; for example, 24 gives 86,400,000.
     */
    public long hourMillis = 60*60*1000;
    private final int version=1;

    private Handler handler;
    private Context appContext;
    public BadgeTaskManager(){

    }
    public void scheduleCheck(final Context context, Intent intent){
        long currentTime = System.currentTimeMillis();
        appContext = context;
        handler = new Handler();
        long _firstbadgeInterval = UserInfoPreferences.getAppIconFirstBadgeIntervalTime(context);
        long repeatBadgeInterval = UserInfoPreferences.getAppIconRepeatBadgeIntervalTime(context);
        // The first pass is measured against the first-badge interval. Once it passes, the
        // first-badge flag is cleared and later calls use the repeat interval.
        if(UserInfoPreferences.isFirstBadgeApp(context)){
            // The debug and release branches apply the same time check; the debug branch also
            // shows a toast with the current timestamp.
            if(Tools.isDebuggable(context)){
                // Example: last stamp at 10:00 with a 2-hour interval (7,200,000 ms). A call at
                // 11:30 gives 5,400,000, which is less, so the method returns with no request and
                // no new stamp. A call at 12:00 meets the interval and goes on.
                if((currentTime - UserInfoPreferences.getAppIconBadgeTime(context)) >= _firstbadgeInterval){
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    ResourceToastHelper.show("------第一次标记----1--"+sdf.format(new Date()));
                }else {
                    //少于第一次进行标记的间隔时间，不请求角标接口
                    return;
                }
            }else {
                // The empty if-body means that passing the check simply falls through to the
                // request below.
                if((currentTime - UserInfoPreferences.getAppIconBadgeTime(context)) >= _firstbadgeInterval){

                }else {
                    //少于第一次进行标记的间隔时间，不请求角标接口
                    return;
                }
            }
            UserInfoPreferences.setFirstBadgeApp(context,false);
        }else {
            if(Tools.isDebuggable(context)){
                if((currentTime - UserInfoPreferences.getAppIconBadgeTime(context)) >= repeatBadgeInterval){

                }else {
                    //少于重复进行标记的间隔时间，不请求角标接口
                    return;
                }
            }else {
                if((currentTime - UserInfoPreferences.getAppIconBadgeTime(context)) >= repeatBadgeInterval){

                }else {
                    //少于重复进行标记的间隔时间，不请求角标接口
                    return;
                }
            }
        }
        // The time is stamped before the request, so even a failed request pushes the next check
        // back by a full interval.
        UserInfoPreferences.setAppIconBadgeTime(context, currentTime);
        requestRedDot(context, new IoConstants.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Any JSON error, such as a missing interval_time, skips the interval and badge
                // updates, yet the request is still marked successful afterwards.
                try {
                    long currentTime = System.currentTimeMillis();
                    UserInfoPreferences.setAppIconBadgeTime(context, currentTime);
                    JSONObject json = (JSONObject)obj;
                    // requestRedDot only calls onSuccess when "ret" is 1 and a "status" field was
                    // present, so this JSON already passed those checks.
                    int interval_time = json.getInt("interval_time");
                    DebugLog.logInfo("BadgesTaskManager", "====正常重复====interval_time=="+interval_time);
                    long repeatBadgeInterval = (interval_time * hourMillis);
                    UserInfoPreferences.setAppIconRepeatBadgeIntervalTime(context, repeatBadgeInterval);

                    int status = json.getInt("status");
                    if (status == 1) {
                        // 如果角标未显示而接口返回有角标
                        if (!UserInfoPreferences.isBadgeAppIcon(context)) {
                            DebugLog.logInfo("dev", "BGS_BADGE_APP_ICON");
                            AppIconBadge.showBadge(context, 1);
                            UserInfoPreferences.setBadgeAppIcon(context, true);
                        }
                    } else {
                        // 如果角标未null而接口返回没有角标
                        if (UserInfoPreferences.isBadgeAppIcon(context)) {
                            AppIconBadge.clearBadge(context);
                            UserInfoPreferences.setBadgeAppIcon(context, false);
                        }
                    }
                }catch (Exception e){

                }
                UserInfoPreferences.setAppIconBadgeRequestSuccess(context,true);
            }

            @Override
            public void onFailed(String msg) {
                // 如果角标未null而接口请求没有角标
                if (UserInfoPreferences.isBadgeAppIcon(context)) {
                    AppIconBadge.clearBadge(context);
                    UserInfoPreferences.setBadgeAppIcon(context, false);
                }
                UserInfoPreferences.setAppIconBadgeRequestSuccess(context,false);
            }
        });
    }


    /**
     * Stamps the current time so scheduleCheck measures the first-badge interval from this call.
     * If requestInterval fails, it calls nothing back, and the stored first interval stays as it
     * was.
     */
    public void handleFirstRun(final Context context, Intent intent) {
        appContext = context;
        handler = new Handler();
        //记录当前时间
        long currentTime = System.currentTimeMillis();
        UserInfoPreferences.setAppIconBadgeTime(context,currentTime);
        requestInterval(context, new IoConstants.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                long currentTime = System.currentTimeMillis();
                UserInfoPreferences.setAppIconBadgeTime(context, currentTime);
                // requestInterval passes a boxed Integer, which this cast unboxes.
                int interval_time = (int) obj;
                DebugLog.logInfo("BadgesTaskManager", "====第一次====interval_time=="+interval_time);
                long badgeinterval = (interval_time * hourMillis);
                UserInfoPreferences.setAppIconFirstBadgeIntervalTime(context, badgeinterval);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Unlike scheduleCheck, there is no interval gate and no stamp before the request; the badge
     * time changes only when a reply succeeds.
     */
    public void scheduleRepeat(final Context context, Intent intent) {
        appContext = context;
        handler = new Handler();
        requestRedDot(context, new IoConstants.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    long currentTime = System.currentTimeMillis();
                    UserInfoPreferences.setAppIconBadgeTime(context, currentTime);
                    JSONObject json = (JSONObject)obj;
                    int interval_time = json.getInt("interval_time");
                    DebugLog.logInfo("BadgesTaskManager", "====重复====interval_time=="+interval_time);
                    long badgeinterval = (interval_time * hourMillis);
                    UserInfoPreferences.setAppIconRepeatBadgeIntervalTime(context, badgeinterval);

                    int status = json.getInt("status");
                    if (status == 1) {
                        // 如果角标未显示而接口返回有角标
                        if (!UserInfoPreferences.isBadgeAppIcon(context)) {
                            DebugLog.logInfo("dev", "BGS_BADGE_APP_ICON");
                            AppIconBadge.showBadge(context, 1);
                            UserInfoPreferences.setBadgeAppIcon(context, true);
                        }
                    } else {
                        // 如果角标未null而接口返回没有角标
                        if (UserInfoPreferences.isBadgeAppIcon(context)) {
                            AppIconBadge.clearBadge(context);
                            UserInfoPreferences.setBadgeAppIcon(context, false);
                        }
                    }
                }catch (Exception e){

                }
                UserInfoPreferences.setAppIconBadgeRequestSuccess(context,true);
            }

            @Override
            public void onFailed(String msg) {
                // 如果角标未null而接口请求没有角标
                if (UserInfoPreferences.isBadgeAppIcon(context)) {
                    AppIconBadge.clearBadge(context);
                    UserInfoPreferences.setBadgeAppIcon(context, false);
                }
                UserInfoPreferences.setAppIconBadgeRequestSuccess(context,false);
            }
        });
    }

    public static void requestRedDot(final Context context, final IoConstants.ResultCallback callBack) {
        if (context == null) {
            // The null-context and no-network failures call back synchronously on the caller's
            // thread; all other outcomes arrive on the worker thread.
            callBack.onFailed("不标记app");
            return;
        }

        boolean is_network_available = NetworkUtil.isNetworkAvailable(context);
        if (!is_network_available) {
            callBack.onFailed("不标记app");
            return;
        }

        Thread request_thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Called on the worker thread before the static fields used to build the URL
                    // are read.
                    VideoEditorApplication.getInstance().initConfig();
                    // requestInterval builds the same URL, so both methods hit one endpoint and
                    // read different fields of the reply.
                    String match_url = ConfigServer.getBadgeAppIconUrl()+"getAppVerRedDot"+"&lang="+VideoEditorApplication.language+"&osTpye=1"+
                            "&pkgName="+VideoEditorApplication.packageName+"&versionName="+VersionUtil.getVersionName(VideoEditorApplication.appContext)+
                            "&versionCode="+VideoEditorApplication.versionCode;
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpParams httpParameters = client.getParams();
                    httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,connectTimeout);
                    HttpGet request = new HttpGet(match_url);
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 判断是否请求成功
                        HttpEntity httpEntity = response.getEntity();//获得响应实体
                        if (httpEntity != null) {
                            String responseString = EntityUtils.toString(httpEntity);
                            JSONObject jobj = new JSONObject(responseString);
                            // status is read here only for logging, but getInt throws if the field
                            // is missing, which turns such a reply into onFailed even when ret is
                            // 1.
                            int status = jobj.getInt("status");
                            DebugLog.logInfo("BadgesTaskManager", "status========" + status);
                            int ret = jobj.getInt("ret");
                            // The whole JSONObject is handed on, so callers parse interval_time
                            // and status themselves.
                            if(ret==1){
                                callBack.onSuccess(jobj);
                            } else {
                                callBack.onFailed("不标记app");
                            }
                        } else {
                            callBack.onFailed("不标记app");
                        }
                    } else {
                        callBack.onFailed("不标记app");
                    }
                }catch (Exception e){
                    DebugLog.logInfo("BadgesTaskManager", "e===="+e.getMessage());
                    callBack.onFailed("不标记app");
                }

            }
        });
        request_thread.start();
    }

    /**
     * Unlike requestRedDot, this method never calls onFailed. A null context, no network, a bad
     * reply or an exception all end with no callback at all.
     */
    public static void requestInterval(final Context context, final IoConstants.ResultCallback callBack) {
        if (context == null) {
            return;
        }

        boolean is_network_available = NetworkUtil.isNetworkAvailable(context);
        if (!is_network_available) {
            return;
        }

        Thread request_thread = new Thread(new Runnable() {
            public void run() {
                try {
                    VideoEditorApplication.getInstance().initConfig();
                    String match_url = ConfigServer.getBadgeAppIconUrl()+"getAppVerRedDot"+"&lang="+VideoEditorApplication.language+"&osTpye=1"+
                            "&pkgName="+VideoEditorApplication.packageName+"&versionName="+VersionUtil.getVersionName(VideoEditorApplication.appContext)+
                            "&versionCode="+VideoEditorApplication.versionCode;
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpParams httpParameters = client.getParams();
                    httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,connectTimeout);
                    HttpGet request = new HttpGet(match_url);
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 判断是否请求成功
                        HttpEntity httpEntity = response.getEntity();//获得响应实体
                        if (httpEntity != null) {
                            String responseString = EntityUtils.toString(httpEntity);
                            JSONObject jobj = new JSONObject(responseString);
                            int ret = jobj.getInt("ret");
                            // When ret is not 1 the callback is not invoked, so the caller's
                            // interval preference stays unchanged.
                            if (ret == 1) {
                                int interval_time = jobj.getInt("interval_time");
                                // interval_time is boxed to an Integer here, and handleFirstRun
                                // unboxes it with an int cast.
                                callBack.onSuccess(interval_time);
                            }
                        }
                    }
                }catch (Exception e){
                    DebugLog.logInfo("BadgesTaskManager", "e===="+e.getMessage());
                }

            }
        });
        request_thread.start();
    }


}
