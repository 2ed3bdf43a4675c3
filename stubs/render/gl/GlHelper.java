// Stand-in for the render.gl helper library: holds a GL10 context and the colour palette it draws with.
package render.gl;

import javax.microedition.khronos.opengles.GL10;

public class GlHelper {
    private final GL10 gl;
    private int[] palette = new int[0];

    public GlHelper(GL10 gl) {
        this.gl = gl;
    }

    /** Takes the palette (ARGB ints); its first colour becomes the clear colour. */
    public void setPalette(int[] colors) {
        palette = colors == null ? new int[0] : colors;
        if (palette.length > 0) {
            int c = palette[0];
            gl.glClearColor(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, (c >>> 24) / 255f);
        }
    }

    public int[] getPalette() {
        return palette;
    }
}
