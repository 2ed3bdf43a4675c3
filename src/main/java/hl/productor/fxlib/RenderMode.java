package hl.productor.fxlib;

/**
 * Whether the renderer draws the editor preview or the frames of an export.
 */
public enum RenderMode {
    Preview,
    Output
}
