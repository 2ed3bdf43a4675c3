/*
 * Plain holder for an int index; tag is the shared log string.
 */
package hl.productor.animation;

public class AnimationTag {
    static String tag = "FxAnimation";
    public int index;
}
