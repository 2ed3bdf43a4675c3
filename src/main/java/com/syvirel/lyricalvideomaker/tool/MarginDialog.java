/*
 * A Dialog that sets its window width every time content is set, since each setContentView
 * override calls applyWidth after the superclass call. The width is the screen width minus a
 * margin on both sides, halved on tablets when halvable is true. The height is left unchanged.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

public class MarginDialog extends Dialog {

    public MarginDialog(Context context) {
        super(context);
    }

    public MarginDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.applyWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.applyWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.applyWidth(this);
    }

    /**
     * Halving is always on here. The dialog argument lets these helpers size any Dialog, not only
     * this one.
     */
    public void applyWidth(Dialog dialog) {
        this.applyWidthHalvable(dialog, true);
    }

    public void applyWidthHalvable(Dialog dialog, boolean halvable) {
        // set the width dialog dynamically
        Context context = dialog.getContext();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // The dimension resource is read directly in pixels, while applyWidthWithMargin converts
        // its margin argument from dp.
        int marginSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size);
        // Example: a 1080-pixel screen with a 24-pixel margin gives 1080 - 48 = 1032, or 516 on a
        // tablet with halvable true.
        int width = widthPixels - marginSize * 2;
        if (DeviceInfo.isTablet(context) && halvable == true) {
            width /= 2;
        }

        // Reads the current window attributes, changes only the width and writes them back, so the
        // other attributes are kept.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width; 
        dialog.getWindow().setAttributes(lp);
    }

    public void applyWidthWithMargin(Dialog dialog, boolean halvable, int margin) {
        // set the width dialog dynamically
        Context context = dialog.getContext();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        // Unlike applyWidthHalvable, the caller supplies the margin in dp, and it is converted to
        // pixels here.
        int marginPixel = DisplayUtil.dpToPx(context, margin);
        int width = widthPixels - marginPixel * 2;
        if (DeviceInfo.isTablet(context) && halvable == true) {
            width /= 2;
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
    }

}
