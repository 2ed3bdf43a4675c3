/*
 * Sets the sans-serif-medium family at normal style once, at construction; it replaces any
 * typeface that the layout attributes set in the super constructor.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Roboto Medium face of the system.
 */
public class RobotoMediumTextView extends TextView {

	public RobotoMediumTextView(Context context) {
		this(context, null);
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
	}
}
