// Stand-in for the render.gl helper library: the text colours, the same list the text overlay offers.
package render.gl;

import com.syvirel.lyricalvideomaker.slideshow.activity.TextOverlayRenderer;

public class ColorPalette {
    public static int[] palette = TextOverlayRenderer.palette;
}
