/*
 * Base for a drawable effect: subclasses take named string parameters through setShaderParam and
 * draw one frame for a given time in drawFrame. The base stores two floats set through setWidth
 * and setHeight and up to MAX_TEXTURES input frames, and render just forwards to drawFrame.
 */
package hl.productor.fxlib;

public abstract class FxEffect {

    protected static int MAX_TEXTURES = 8;

    protected float width = 0.0f;

    protected float height = 0.0f;

    protected int programId = -1;

    protected boolean enabled = false;

    protected FxFrame[] textures = new FxFrame[FxEffect.MAX_TEXTURES];

    /** Input slot the effect reads its picture from. */
    protected int sourceIndex = 0;

    /** Number of extra inputs the effect reads. */
    protected int sourceCount = 0;

    public abstract void setShaderParam(String name, String value);

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * An out-of-range index falls back to slot 0 and overwrites that input instead of failing,
     * e.g. index 9 replaces textures[0].
     */
    public void setTexture(int index, FxFrame fxFrame) {
        if (index < 0 || index >= MAX_TEXTURES) {
            index = 0;
        }
        this.textures[index] = fxFrame;
    }

    public void render(float time) {
        drawFrame(time);
    }

    protected abstract void drawFrame(float time);
}
