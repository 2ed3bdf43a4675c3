/*
 * A mutable float pair; BYTES counts two four-byte floats.
 */
package hl.productor.fxlib;

public class Vec2 {
	public static int BYTES=8;
	public float x, y;
	
	public Vec2(float x, float y){
		this.x = x; this.y = y;
	}
	
	public Vec2(){
		x = 0; y = 0;
	}
}
