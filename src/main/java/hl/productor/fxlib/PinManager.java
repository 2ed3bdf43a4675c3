/*
 * Keeps one MediaPin per clip, matched by object identity, and makes each one lazily with the
 * clip's path, type and crop copied in. findPinByTexture maps a texture back to its pin for
 * PinRegistry callers. Pins are only ever added here, so they live as long as the manager, and
 * imagePins is only declared here.
 */
package hl.productor.fxlib;

import com.syvirel.lyricalvideomaker.model.MediaClipEntity;

import java.util.ArrayList;

/**
 * The media pins of the loaded clips, one per clip, and the image pins whose bitmaps are in GPU
 * memory (oldest first), which the player limits to a cache count.
 */
public class PinManager implements PinRegistry {
	/**
	 * Final, so the list handed out by getAllPins is always the one this manager fills.
	 */
	private final ArrayList<MediaPin> pins = new ArrayList<MediaPin>();
	public ArrayList<MediaPin> imagePins = new ArrayList<MediaPin>();

	public ArrayList<MediaPin> getAllPins() {
		return pins;
	}

	public int pinCount() {
		return pins.size();
	}

	public MediaPin getPin(int index) {
		return pins.get(index);
	}

	/**
	 * The pin already made for this clip, or null.
	 */
	public MediaPin findPinForClip(MediaClipEntity clip) {
		for (MediaPin pin : pins) {
			// Identity comparison: two clip objects with the same fields still get separate pins.
			if (pin.clip == clip) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * The pin for this clip, made with its own texture on first use.
	 */
	public MediaPin getPinForClip(MediaClipEntity clip) {
		MediaPin pin = findPinForClip(clip);
		if (pin == null) {
			pin = new MediaPin();
			pin.setClip(clip);
			pin.setSourcePath(clip.path);
			pin.setMediaType(clip.type);
			// The crop the clip edit tool saved, in the picture's pixels, is what the pin draws.
			pin.topLeftXLoc = clip.topleftXLoc;
			pin.topLeftYLoc = clip.topleftYLoc;
			pin.adjustWidth = clip.adjustWidth;
			pin.adjustHeight = clip.adjustHeight;
			pin.picWidth = clip.picWidth;
			pin.picHeight = clip.picHeight;
			// Each pin gets its own FxFrame, which gives findPinByTexture a one-to-one match.
			pin.setGlRenderer(new FxFrame());
			// Added only once fully set up, so a pin found by a lookup always has its clip and
			// texture.
			pins.add(pin);
		}
		return pin;
	}

	@Override
	public MediaPin findPinByTexture(FxFrame texture) {
		// A null texture returns null at once instead of matching a pin whose renderer is unset.
		if (texture == null) {
			return null;
		}
		for (MediaPin pin : pins) {
			if (pin.getGlRenderer() == texture) {
				return pin;
			}
		}
		return null;
	}
}
