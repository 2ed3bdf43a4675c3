/*
 * Narrow lookup that PinManager implements, handing its pins out as the general Pin type.
 */
package hl.productor.fxlib;

/**
 * Looks up the media source that draws into a given texture.
 */
public interface PinRegistry {
	Pin findPinByTexture(FxFrame texture);
}
