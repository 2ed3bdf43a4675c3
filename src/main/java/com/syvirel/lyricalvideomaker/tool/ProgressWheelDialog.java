/*
 * Builds a centered progress-wheel dialog using the CustomProgressDialog theme. The static factory
 * creates a new instance on each call and stores it in a static field, replacing any earlier one.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.syvirel.lyricalvideomaker.R;

public class ProgressWheelDialog extends Dialog {

    private static ProgressWheelDialog sharedInstance = null;
    private Context context = null;


    public ProgressWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressWheelDialog createProgressDialog(Context context) {

        sharedInstance = new ProgressWheelDialog(context, R.style.CustomProgressDialog);
        sharedInstance.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams wmlp = sharedInstance.getWindow().getAttributes();
        // With FLAG_DIM_BEHIND added below and a dimAmount of 0, the dim layer is applied but
        // stays fully transparent.
        wmlp.dimAmount = 0.0f;
        wmlp.gravity = Gravity.CENTER;
        sharedInstance.getWindow().setAttributes(wmlp);
        sharedInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return sharedInstance;
    }




}
