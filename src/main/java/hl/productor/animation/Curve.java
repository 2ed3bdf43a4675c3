/*
 * Samples a value array holding one value per frame, with linear interpolation and clamping past
 * the end.
 */
package hl.productor.animation;

public class Curve {
	public PropertyType type = PropertyType.Unkown;
	public float[] values = null;
	
	/**
	 * Needs at least one value. Example: values {0,10,20}, time 0.25 and fps 6 give ft 1.5, it 1
	 * and k 0.5, so the result is 10*0.5 + 20*0.5 = 15.
	 */
	public float sample(float time, float fps)
	{
		float ft = time * fps;
		int it = (int) Math.floor(ft);
		float r;
		
		if (it > values.length - 1) {
			r = values[values.length - 1];
		} else {			
			float k = ft - it;		
			int i = Math.min(it + 1, values.length - 1);
			r = values[it] * (1.0f - k) + values[i] * k;
		}
		return r;
	}
}
