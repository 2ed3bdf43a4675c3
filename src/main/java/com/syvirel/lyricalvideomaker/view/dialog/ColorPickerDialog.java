/*
 * Keeps a reference to one optional view whose visibility it reads and clears. With no panel set,
 * isSubPanelShowing is false and hideSubPanel does nothing.
 */
package com.syvirel.lyricalvideomaker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog for picking a colour, with an optional sub panel (for example the custom colour
 * sliders) that the back key closes before the dialog itself.
 */
public class ColorPickerDialog extends Dialog {

    private View subPanel;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    public void setSubPanel(View subPanel) {
        this.subPanel = subPanel;
    }

    public boolean isSubPanelShowing() {
        return subPanel != null && subPanel.getVisibility() == View.VISIBLE;
    }

    public void hideSubPanel() {
        if (subPanel != null) {
            subPanel.setVisibility(View.GONE);
        }
    }

    /** Redraws the dialog's views, e.g. after the colour list changed. */
    public void refresh() {
        // getWindow is checked for null first; invalidating the decor view redraws the dialog's
        // whole view tree.
        if (getWindow() != null) {
            getWindow().getDecorView().invalidate();
        }
    }
}
