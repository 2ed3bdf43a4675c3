/*
 * Lets code handle every clip source alike by asking only for its FxClipType.
 */
package hl.productor.fxlib;

/**
 * A media source feeding the track: what kind of media it plays.
 */
public interface Pin {
	FxClipType getMediaType();
}
