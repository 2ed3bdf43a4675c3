/*
 * Sets a bold sans-serif typeface once, at construction; the super constructor applies the layout
 * attributes first, so this typeface replaces any typeface set there.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Roboto Bold face of the system.
 */
public class RobotoBoldTextView extends TextView {

	public RobotoBoldTextView(Context context) {
		this(context, null);
	}

	public RobotoBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
	}
}
