/*
 * Tips are collected through chained setters. show then sorts them by order, optionally puts a
 * full-screen dim popup behind them in the first tip's window, and opens either the first tip
 * (step mode) or every tip as a drop-down below its anchor. In step mode, current indexes the tip
 * on screen, and showNextTip closes it and opens the next one. dismiss closes every open popup and
 * fires the hide callback once for each show.
 */
package com.syvirel.lyricalvideomaker.view.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.tool.DisplayUtil;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.HideCallback;
import com.syvirel.lyricalvideomaker.view.guide.listener.GuidanceListeners.ShowCallback;
import com.syvirel.lyricalvideomaker.view.guide.style.GuidanceStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Guidance tips pointing at views, over a dimmed screen. In step mode the tips show one after
 * another in their order; otherwise all at once. Tapping a tip runs its click listener.
 */
public class GuidancePopupBuilder {

    /**
     * One tip's settings plus its popup, which is null until showTip creates it.
     */
    private static class Tip {
        View anchor;
        int textResId;
        View.OnClickListener listener;
        GuidanceStyle style;
        int order;
        PopupWindow popup;
    }

    private final Context context;
    private final List<Tip> tips = new ArrayList<Tip>();
    private boolean cancelable = true;
    private boolean overlayEnabled;
    private boolean stepMode;
    /**
     * Index of the step tip on screen; -1 until show runs in step mode.
     */
    private int current = -1;
    /**
     * True from show until dismiss; it makes the hide callback fire once.
     */
    private boolean showing;
    private PopupWindow overlay;
    private ShowCallback showCallback;
    private HideCallback hideCallback;

    public GuidancePopupBuilder(Context context) {
        this.context = context;
    }

    public GuidancePopupBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuidancePopupBuilder setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
        return this;
    }

    public GuidancePopupBuilder enableStepMode() {
        this.stepMode = true;
        return this;
    }

    public GuidancePopupBuilder addTip(View anchor, int textResId, View.OnClickListener listener,
            GuidanceStyle style, int order) {
        Tip tip = new Tip();
        tip.anchor = anchor;
        tip.textResId = textResId;
        tip.listener = listener;
        // A null style falls back to the defaults of GuidanceStyle.
        tip.style = style != null ? style : new GuidanceStyle();
        tip.order = order;
        tips.add(tip);
        return this;
    }

    public GuidancePopupBuilder setOnShowCallback(ShowCallback callback) {
        this.showCallback = callback;
        return this;
    }

    public GuidancePopupBuilder setOnHideCallback(HideCallback callback) {
        this.hideCallback = callback;
        return this;
    }

    public void show() {
        Collections.sort(tips, new Comparator<Tip>() {
            @Override
            public int compare(Tip a, Tip b) {
                // Ascending by order; tips with equal order keep the order in which they were
                // added, because Collections.sort is stable.
                return a.order - b.order;
            }
        });
        showing = true;
        // The dim layer needs an attached window, so it is created only when the first tip's
        // anchor has a window token, and it takes its colour from that tip's style.
        if (overlayEnabled && !tips.isEmpty() && tips.get(0).anchor != null
                && tips.get(0).anchor.getWindowToken() != null) {
            View dim = new View(context);
            dim.setBackgroundColor(tips.get(0).style.overlayColor);
            // Not focusable, so key events keep going to the window below.
            overlay = new PopupWindow(dim, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    false);
            dim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the dim layer closes all the guidance only when cancelable;
                    // otherwise the tap is swallowed.
                    if (cancelable) {
                        dismiss();
                    }
                }
            });
            overlay.showAtLocation(tips.get(0).anchor, Gravity.NO_GRAVITY, 0, 0);
        }
        if (stepMode) {
            current = 0;
            // Only the first tip opens now; later ones open through showNextTip.
            showTip(current);
        } else {
            for (int i = 0; i < tips.size(); i++) {
                showTip(i);
            }
        }
        // Runs even when no tip could be shown, for example with no tips or with anchors that are
        // not attached.
        if (showCallback != null) {
            showCallback.onShow();
        }
    }

    private void showTip(int index) {
        if (index < 0 || index >= tips.size()) {
            return;
        }
        final Tip tip = tips.get(index);
        // A tip whose anchor is missing or detached is skipped silently; in step mode that step
        // shows nothing but still counts as a step.
        if (tip.anchor == null || tip.anchor.getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(context);
        text.setText(tip.textResId);
        text.setTextColor(tip.style.textColor);
        text.setBackgroundColor(tip.style.bubbleColor);
        int pad = DisplayUtil.dpToPx(context, tip.style.paddingDp);
        text.setPadding(pad, pad, pad, pad);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tip.listener != null) {
                    // The tip's listener receives the anchor as the clicked view, not the text
                    // bubble.
                    tip.listener.onClick(tip.anchor);
                }
            }
        });
        tip.popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        // A transparent popup background, so only the text's bubble colour shows.
        tip.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tip.popup.showAsDropDown(tip.anchor);
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean hasNextTip() {
        // Always false outside step mode; with three tips, current 1 gives true and current 2
        // gives false.
        return stepMode && current + 1 < tips.size();
    }

    /** Closes the tip on screen and shows the next one. */
    public void showNextTip() {
        if (!hasNextTip()) {
            return;
        }
        // The current tip is closed before advancing, so only one step tip is open at a time.
        closeSubMenu();
        current++;
        showTip(current);
    }

    /** Whether a step tip is open with more steps after it. */
    public boolean hasOpenSubMenu() {
        // A next tip is also required, so the last step tip reports false even while it is open.
        return stepMode && current >= 0 && current < tips.size() && tips.get(current).popup != null
                && tips.get(current).popup.isShowing() && hasNextTip();
    }

    /** Closes the step tip on screen, leaving the guidance itself open. */
    public void closeSubMenu() {
        if (current >= 0 && current < tips.size() && tips.get(current).popup != null) {
            tips.get(current).popup.dismiss();
        }
    }

    public void dismiss() {
        // Closes every tip popup that is open, in either mode.
        for (Tip tip : tips) {
            if (tip.popup != null && tip.popup.isShowing()) {
                tip.popup.dismiss();
            }
        }
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
        // The hide callback fires only when this call ends a showing state, so repeated dismiss
        // calls fire it once.
        boolean wasShowing = showing;
        showing = false;
        if (wasShowing && hideCallback != null) {
            hideCallback.onHide();
        }
    }
}
