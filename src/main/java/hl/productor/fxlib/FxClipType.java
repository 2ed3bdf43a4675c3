/*
 * Marks the kind of source a clip draws from, with Unknown for anything not listed.
 */
package hl.productor.fxlib;

/**
 * Kind of media a clip holds: a still image, a video file, or the live camera.
 */
public enum FxClipType {
    Unknown,
    Image,
    Video,
    Camera
}
