/*
 * Plain public fields with defaults; a tip reads them when its bubble and the dim layer are built.
 */
package com.syvirel.lyricalvideomaker.view.guide.style;

import android.graphics.Color;

/**
 * How a guidance tip looks: text colour, bubble colour and the overlay dim.
 */
public class GuidanceStyle {
    public int textColor = Color.WHITE;
    public int bubbleColor = 0xE6FF5A5F;
    public int overlayColor = 0x99000000;
    public int paddingDp = 10;
}
