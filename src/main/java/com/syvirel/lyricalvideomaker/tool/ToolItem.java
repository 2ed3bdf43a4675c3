/*
 * Holds the icon, title and integer type for one tool entry.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.graphics.drawable.Drawable;

public class ToolItem {
    public Drawable icon;
    public CharSequence title;
    public int type;
}
