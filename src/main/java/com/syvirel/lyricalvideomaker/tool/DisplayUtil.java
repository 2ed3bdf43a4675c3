/*
 * Converts dp to pixels using the context's display metrics; the static density fields stay 0
 * here, and toString reports only densityDpi.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil {
	private static final String tag = DisplayUtil.class.getSimpleName().toString();
	private static float densityDpi = 0.0f;

	private static float density = 0.0f;
	
	public DisplayUtil() {
		
	}

	@Override
    public String toString() {
        String msg = " dmDensityDpi:"+densityDpi ;
        return msg;
    }

	public static int dpToPx(Context mContext, float dp) {
        Resources r = mContext.getResources();
        // The int cast truncates, so 10.5 px becomes 10.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }
	
}
