package hl.productor.fxlib;

public class Vec2 {
	/**
	 * Two 4-byte floats.
	 */
	public static int BYTES=8;
	public float posX, posY;
	
	public Vec2(float x, float y){
		posX =x; posY = y;
	}
	
	public Vec2(){
		posX = 0; posY = 0;
	}
}
