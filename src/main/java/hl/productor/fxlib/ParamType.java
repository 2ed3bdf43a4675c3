/*
 * Kinds of value a Param reports through getType.
 */
package hl.productor.fxlib;

public enum ParamType {
	Float,
	Int,
	String,
	Image,
	Color,
	Unknown
}
