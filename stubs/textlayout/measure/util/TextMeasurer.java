// Replacement for the text layout library's measurer: sizes a text with android.graphics.Paint.
package textlayout.measure.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

public class TextMeasurer {

    /**
     * {width, height} in pixels of the text drawn at that size, in the font file given or the
     * default font; lines split at '\n' stack, the widest sets the width.
     */
    public static int[] measureText(String text, float textSize, String fontPath) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (fontPath != null && new File(fontPath).isFile()) {
            try {
                paint.setTypeface(Typeface.createFromFile(fontPath));
            } catch (RuntimeException e) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }
        if (text == null || text.length() == 0) {
            return new int[]{0, 0};
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        String[] lines = text.split("\n", -1);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        return new int[]{width, lineHeight * lines.length};
    }
}
