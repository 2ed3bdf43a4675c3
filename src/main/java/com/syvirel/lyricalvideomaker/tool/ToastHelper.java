/*
 * Displays text in one custom-layout toast that is inflated once from the application context and
 * reused by every call, with string resources resolved first. Durations other than the toast
 * constants or 0 are mapped to short up to 2000 ms and long up to 3500 ms. Beyond that, a long
 * toast is followed by a Timer that re-shows it every 100 ms for the extra time. The static timer,
 * task and counters are shared across calls under lock, and a new long request replaces any run in
 * progress.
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

public class ToastHelper {
    public static String message = null;
    private static int showCount = 0;
    private static TextView contentView;
    /**
     * Monitor object for the timer, task and counter fields.
     */
    private static final byte[] lock = new byte[0];
    private static Toast toast;
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * Number of ticks after which the running task cancels itself.
     */
    private static int totalCount = 0;


    public static void showResId(int resId){
        show(VideoEditorApplication.getInstance().getResources().getString(resId));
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
            // -1 keeps the gravity of the shared toast, including one left by an earlier call.
            if(gravity != -1){
                toast.setGravity(gravity, 0, 0);
            }
            contentView.setText(content);

            // Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is 1, so these pass through unchanged.
            if(Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration || duration == 0){
                toast.setDuration(duration);
                showToast();
            }else {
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
                        // Rounds the extra time half up into 100 ms ticks: 4060 ms gives 5.6, so 6
                        // ticks.
                        double v = ((duration - 3500) * 1.0)/ 100;
                        int temp = (int) v;
                        if((v - temp) >= 0.5){
                            temp = temp + 1;
                        }
                        // Cleared under the lock so a task still running counts from zero.
                        synchronized (lock){
                            showCount = 0;
                        }
                         TimeUtil.markStart();
                        scheduleRepeat(0,100,temp);
                    }
                }
            }
        }
    }

    /**
     * Exceptions from show are printed and swallowed so the timer thread keeps running.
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
     * Cancels any previous task and timer before creating new ones, so only one run re-shows the
     * toast.
     */
    private static void scheduleRepeat(int delay, int period, int totalCount){
        synchronized (lock){
        ToastHelper.totalCount = totalCount;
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
                    // A superseded task that was already running returns without changing the new
                    // run's count.
                    if(timerTask != this){
                        return;
                    }
                    showCount = showCount + 1;
                    DebugLog.logInfo("EdToast", "Showing GapTime:" + TimeUtil.getGapTime() + "ms");
                    // Once the count reaches totalCount, the task stops the timer and clears the
                    // shared state.
                    if(showCount >= ToastHelper.totalCount){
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
