/*
 * Maps a seek bar's thumb position to a colour on a fixed spectrum and forwards the bar's touch
 * events to a ColorChangeListener, giving the colour in place of the raw progress. The bar
 * registers itself as its own SeekBar listener in the constructor, so callers attach through
 * setOnColorSeekbarChangeListener instead. With no ColorChangeListener set, events are dropped.
 */
package com.syvirel.lyricalvideomaker.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a colour spectrum (black, the hues, white). Its listener gets the colour under
 * the thumb in place of the progress; getProgress keeps the thumb position.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /** Spectrum stops the thumb runs over, left to right. */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    /**
     * Progress units between two neighbouring stops; with 8 stops the bar's max is 7 * 256 = 1792.
     */
    private static final int STEPS_PER_STOP = 256;

    private ColorChangeListener listener;

    public ColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax((COLORS.length - 1) * STEPS_PER_STOP);
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS));
        // Because the bar listens to itself, a caller who later calls setOnSeekBarChangeListener
        // would replace this hook and stop all colour events.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at a thumb position: a blend of the two spectrum stops around it. */
    public static int colorAt(int progress) {
        int max = (COLORS.length - 1) * STEPS_PER_STOP;
        // Both ends are clamped, which also keeps i + 1 inside COLORS: any progress below 1792
        // gives i at most 6.
        if (progress <= 0) {
            return COLORS[0];
        }
        if (progress >= max) {
            return COLORS[COLORS.length - 1];
        }
        // Example: progress 384 gives i = 1 (red) and f = 128 / 256 = 0.5, so the result is
        // halfway between red and yellow, rgb(255, 128, 0).
        int i = progress / STEPS_PER_STOP;
        float f = (progress % STEPS_PER_STOP) / (float) STEPS_PER_STOP;
        int a = COLORS[i];
        int b = COLORS[i + 1];
        int r = Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * f);
        int g = Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * f);
        int bl = Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f);
        // Color.rgb makes the result fully opaque, so the colour passed to the listener never
        // carries transparency.
        return Color.rgb(r, g, bl);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(seekBar, colorAt(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    /** Like SeekBar.OnSeekBarChangeListener, with the picked colour as progress. */
    public interface ColorChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
