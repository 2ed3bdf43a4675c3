/*
 * Holds a mesh in two native-order direct float buffers, three floats per vertex for position and
 * two for texture coordinates; allocate sizes both and must run before the setters.
 */
package hl.productor.fxlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FxMesh {
   public float scale = 0;
   public int vertexCount = 0;
   public FloatBuffer vertexBuffer = null; 
   public FloatBuffer texCoordBuffer = null; 
   public void allocate(int count) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(count * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		
		byteBuffer = ByteBuffer.allocateDirect(count * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();

		vertexCount = count;
   }
   
   /**
    * The index counts floats, not vertices: the x of vertex 2 is at index 6.
    */
   public void setVertex(int index, float value) {
	   vertexBuffer.put(index, value);
   }
   
   public void setTexCoord(int index, float value) {
	   texCoordBuffer.put(index, value);
   }
}
