/*
 * Declares an empty class with no fields or methods.
 */
package hl.productor.fxlib;

public class FxEmpty {
}
