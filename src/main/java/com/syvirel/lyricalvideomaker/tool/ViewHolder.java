/*
 * Holds an icon image view and a text label view as public fields.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
    public ImageView icon;
    public TextView label;

    public ViewHolder(GridSelectDialog adapter)
    {
    }
}
