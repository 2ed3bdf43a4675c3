/*
 * Builds a TextView tip in a non-focusable PopupWindow and places it beside the anchor by hand.
 * The tip is measured first, then a position is worked out from the anchor's window location, its
 * size, the tip's size and the dp offsets, and the popup is shown there. showTip gives the same
 * result as show. showRightTips shows the tip the same way, then moves it so its right edge lines
 * up with the anchor's. Each method returns the popup, or null when it can't be shown.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip shown in a popup beside a view; a tap closes it. direction: 0 below, 1 left,
 * 2 right, 3 above the anchor. The offsets are in dp.
 */
public class TipPopup {

    public static PopupWindow show(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
            int direction) {
        return show(context, anchor, textResId, xOffsetDp, yOffsetDp, direction, null);
    }

    public static PopupWindow show(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
            int direction, PopupWindow.OnDismissListener dismissListener) {
        // Without a window token the anchor is not attached to a window, and showing a popup there
        // would fail.
        if (context == null || anchor == null || anchor.getWindowToken() == null) {
            return null;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        TextView text = new TextView(context);
        text.setText(textResId);
        text.setTextColor(Color.WHITE);
        int pad = DisplayUtil.dpToPx(context, 8.0F);
        text.setPadding(pad, pad, pad, pad);
        // A semi-transparent black background with 8 dp of padding on every side.
        text.setBackgroundColor(0xCC000000);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that touches outside the popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(dismissListener);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // The text is measured before showing, so its width and height are known for placing it.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = text.getMeasuredWidth();
        int h = text.getMeasuredHeight();
        int dx = DisplayUtil.dpToPx(context, xOffsetDp);
        int dy = DisplayUtil.dpToPx(context, yOffsetDp);
        int[] loc = new int[2];
        // Window coordinates match showAtLocation with NO_GRAVITY, which places the popup from the
        // window's top-left corner.
        anchor.getLocationInWindow(loc);
        int x;
        int y;
        // Example for direction 0: anchor at (100, 200), 80x40, tip 60x30, offsets 0 gives x = 100
        // + (80 - 60) / 2 = 110 and y = 200 + 40 = 240. For direction 3 the y offset moves the tip
        // further up, since it is subtracted.
        switch (direction) {
            case 1:
                x = loc[0] - w - dx;
                y = loc[1] + (anchor.getHeight() - h) / 2 + dy;
                break;
            case 2:
                x = loc[0] + anchor.getWidth() + dx;
                y = loc[1] + (anchor.getHeight() - h) / 2 + dy;
                break;
            case 3:
                x = loc[0] + (anchor.getWidth() - w) / 2 + dx;
                y = loc[1] - h - dy;
                break;
            default:
                x = loc[0] + (anchor.getWidth() - w) / 2 + dx;
                y = loc[1] + anchor.getHeight() + dy;
                break;
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        return popup;
    }

    public static PopupWindow showTip(Context context, View anchor, int textResId, int xOffsetDp, int yOffsetDp,
            int direction) {
        return show(context, anchor, textResId, xOffsetDp, yOffsetDp, direction, null);
    }

    /** Like show, with the tip's right edge lined up with the anchor's right edge. */
    public static PopupWindow showRightTips(Context context, View anchor, int textResId, int xOffsetDp,
            int yOffsetDp, int direction) {
        PopupWindow popup = show(context, anchor, textResId, xOffsetDp, yOffsetDp, direction, null);
        // Only the above and below placements are realigned; left and right keep the position show
        // gave.
        if (popup != null && (direction == 0 || direction == 3)) {
            View content = popup.getContentView();
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            // The x offset is subtracted here, moving the tip left: anchor at x 100, width 80, tip
            // 60 wide, offset 0 gives x = 120, so both right edges sit at 180.
            int x = loc[0] + anchor.getWidth() - content.getMeasuredWidth() - DisplayUtil.dpToPx(context, xOffsetDp);
            int y = direction == 3 ? loc[1] - content.getMeasuredHeight() - DisplayUtil.dpToPx(context, yOffsetDp)
                    : loc[1] + anchor.getHeight() + DisplayUtil.dpToPx(context, yOffsetDp);
            // -1 for width and height keeps the popup's current size.
            popup.update(x, y, -1, -1);
        }
        return popup;
    }
}
