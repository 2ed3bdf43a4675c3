/*
 * Property kinds a Curve can target; curves start as Unkown.
 */
package hl.productor.animation;

enum PropertyType {
	PositionX,
	PositionY,
	PositionZ,
	RotationX,
	RotationY,
	RotationZ,
	RotationW,
	ScaleX,
	ScaleY,
	ScaleZ,
	SpritePosition,
	ColorR,
	ColorG,
	ColorB,
	ColorA,
	Unkown
}
