/*
 * Shows every message through one shared custom-layout toast, built on first use from the
 * application context and reused afterwards; the resource-id entry points resolve strings and
 * funnel into showWithDuration. Toast constants and 0 pass straight through, other values up to
 * 2000 ms map to a short toast and up to 3500 ms to a long one. Longer durations show a long toast
 * and then start a Timer that re-shows it every 100 ms. The timer, its task and both counters are
 * shared statics guarded by lock, and each new long request cancels the previous run.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ResourceToastHelper {
    public static String message = null;
    private static int showCount = 0;
    private static TextView contentView;
    /**
     * Zero-length array used only as the monitor for the timer and counter fields.
     */
    private static final byte[] lock = new byte[0];
    private static Toast toast;
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * Tick count the current repeat run must reach before it stops itself.
     */
    private static int totalCount = 0;


    public static void showResId(int resId){
        show(VideoEditorApplication.getInstance().getResources().getString(resId));
    }

    public static void showResIdWithGravity(int resId,int gravity){
        showWithGravity(VideoEditorApplication.getInstance().getResources().getString(resId),gravity);
    }

    public static void showResIdWithDuration(int resId,int gravity,int duration){
        showWithDuration(VideoEditorApplication.getInstance().getResources().getString(resId),gravity,duration);
    }

    public static void show(String content){
        showWithGravity(content,-1);
    }

    public static void showWithGravity(String content,int gravity){
        showWithDuration(content,gravity,Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(String content,int gravity,int duration){
        if(content != null){
            if (toast == null) {
                View v = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
                contentView = (TextView) v.findViewById(R.id.tv_toast_content);
                toast = new Toast(VideoEditorApplication.getInstance());
                toast.setView(v);
            }
            // -1 leaves the gravity as it is, and because the toast is shared, a gravity set by an
            // earlier call persists.
            if(gravity != -1){
                toast.setGravity(gravity, 0, 0);
            }
            contentView.setText(content);
            // Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is 1, so these values are applied
            // unchanged.
            if(Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration || duration == 0){
                toast.setDuration(duration);
                showToast();
            }else {
                // For example, 1500 ms shows a short toast and 3000 ms a long one.
                if (duration <= 2000) {
                    toast.setDuration(Toast.LENGTH_SHORT);
                    showToast();
                } else if (duration <= 3500) {
                    toast.setDuration(Toast.LENGTH_LONG);
                    showToast();
                } else {
                    toast.setDuration(Toast.LENGTH_LONG);
                    showToast();;
                    // re-show every 100 ms for the time beyond a long toast
                    if((duration * 1.0) / 3500 > 1){
                        // Ticks cover the time beyond 3500 ms, rounded half up: 5000 ms gives
                        // 15.0, so 15 ticks, and 5070 ms gives 15.7, so 16 ticks.
                        double v = ((duration - 3500) * 1.0)/ 100;
                        int temp = (int) v;
                        if((v - temp) >= 0.5){
                            temp = temp + 1;
                        }
                        // Reset under the lock so a task that is still running sees the fresh
                        // count.
                        synchronized (lock){
                            showCount = 0;
                        }
                        // Marks the start that the GapTime values in the tick log entries refer
                        // to.
                        TimeUtil.markStart();
                        scheduleRepeat(0,100,temp);
                    }
                }
            }
        }
    }

    /**
     * Exceptions from show are printed and swallowed, so one failing show on the timer thread does
     * not end the Timer.
     */
    private static void showToast(){
        if(toast != null){
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the old task and timer first keeps a single repeat run live; delay 0 makes the
     * first tick immediate.
     */
    private static void scheduleRepeat(int delay, int period, int totalCount){
        synchronized (lock){
        ResourceToastHelper.totalCount = totalCount;
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                showToast();
                synchronized (lock){
                    // A replaced task that was already running leaves the new run's counter
                    // untouched.
                    if(timerTask != this){
                        return;
                    }
                    showCount = showCount + 1;
                    DebugLog.logInfo("EdToast", "Showing GapTime:" + TimeUtil.getGapTime() + "ms");
                    // With 15 ticks at 100 ms the run re-shows for about 1.5 s, then clears all
                    // timer state so a later request starts clean.
                    if(showCount >= ResourceToastHelper.totalCount){
                        timerTask.cancel();
                        timerTask = null;
                        timer.cancel();
                        timer = null;
                        showCount = 0;
                        DebugLog.logInfo("EdToast", "Finished GapTime:" + TimeUtil.getGapTime() + "ms");
                    }
                }
            }
        };
        timer.schedule(timerTask,delay,period);
        }
    }
}
