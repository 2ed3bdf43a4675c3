/*
 * Blend choices a Layer carries; each new Layer starts at Default.
 */
package hl.productor.animation;

enum BlendMode {
	Default,
	Texture,
	BlendMultiply,
	BlendAdditive,
	Color,
	Matte,
}
