/*
 * Keeps a global list of drawables whose GL objects are built later. register can be called from
 * any thread. buildPending runs on the GL thread and builds each entry that is not yet created,
 * returning how many it tried, failed links included.
 */
package hl.productor.fxlib;

import java.util.Vector;

public class ShaderRegistry {
	public static Vector<Drawable2> shaders = new Vector<Drawable2>();
	public static void clearAll() {
		if (shaders!=null)
			shaders.clear();
	}
	
	public static int register(Drawable2 shader) {
		synchronized (shaders) {
			shaders.add(shader);
			return shaders.size();
		}
		
	}
	
	public static int buildPending() {
		synchronized (shaders) {
			int count = 0;
			int size = shaders.size();
			for(int i=0; i<size; i++) {
				Drawable2 shader = shaders.get(i);
				if (!shader.isObjectCreated()) {
					shader.onCreateObject();
					count++;
				}
			}
			return count;
		}
		
	}
}
