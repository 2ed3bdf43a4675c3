/*
 * Draws tracks of keyframed meshes over the input textures, or a plain quad when no track was
 * added. Each FxSceneNode's meshes are keyframes placed at mesh.scale. Every frame the time is
 * normalised by height, the two surrounding keyframes are blended linearly into one pair of shared
 * direct buffers, and the result is drawn as triangles with the node id set on the shader. Callers
 * set the fragment source, add all tracks, and then call allocateBuffers before the first draw,
 * since the buffers are sized by the largest keyframe.
 */
package hl.productor.fxlib.effects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxMesh;
import hl.productor.fxlib.FxSceneNode;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class KeyframeTrackFilter extends FxEffect {
	String shaderSource;
	Vector<FxSceneNode> tracks;
	Quad quad;
	ShaderProgram shader;
	FloatBuffer positionBuffer;
	FloatBuffer texCoordBuffer;
	/**
	 * Largest vertex count among all added keyframes; it only grows, and it sizes both buffers.
	 */
	int vertexCount;
	/**
	 * Vertex count written by the last interpolateTrack, used as the draw count.
	 */
	int trackVertexCount;
	
	public KeyframeTrackFilter(){
		shaderSource = "";
		tracks = new Vector<FxSceneNode>();
		quad = new Quad(2.0f,2.0f);
		shader = new ShaderProgram();
		positionBuffer = null;
		texCoordBuffer = null;
		vertexCount = 0;
	}
	
	public void setShaderSource(String value){
		shaderSource = value;
		shader.setFragmentSource(shaderSource);
	}
	
	/**
	 * Returns the track count after adding, or -1 when the node has no segments. vertexCount keeps
	 * the largest segment vertex count seen, so allocateBuffers must run after the last
	 * addTrack.
	 */
	public int addTrack(FxSceneNode node){
		if(node.meshes.size() > 0){
			tracks.add(node);
			for(int j = 0;j < node.meshes.size();j++){
				vertexCount = Math.max(vertexCount,node.meshes.get(j).vertexCount);
			}
			return tracks.size();
		}else{
			return -1;
		}
	}
	
	public void allocateBuffers(){
		// Three floats of 4 bytes per position and two per texcoord: 100 vertices need 1200 and
		// 800 bytes. Native byte order lets GL read the direct buffers as floats.
		positionBuffer = ByteBuffer.allocateDirect(vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer = ByteBuffer.allocateDirect(vertexCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	// Fills the vertex buffers with the keyframe meshes interpolated at time t
	void interpolateTrack(float t,FxSceneNode node){
		// A single keyframe is copied unchanged, whatever t is.
		if(node.meshes.size() == 1){
			FxMesh mesh = node.meshes.get(0);
			int count = mesh.vertexCount;
			trackVertexCount = count;
			for(int k = 0;k < count;k++){
				positionBuffer.put(k * 3, mesh.vertexBuffer.get(k * 3));
				positionBuffer.put(k * 3 + 1, mesh.vertexBuffer.get(k * 3 + 1));
				positionBuffer.put(k * 3 + 2, mesh.vertexBuffer.get(k * 3 + 2));
				texCoordBuffer.put(k * 2, mesh.texCoordBuffer.get(k * 2));
				texCoordBuffer.put(k * 2 + 1, mesh.texCoordBuffer.get(k * 2 + 1));
			}
		}else{
			int segments = node.meshes.size();
			FxMesh meshPrev,meshNext;
			// Finds the first keyframe whose scale is at least t and blends it with the one
			// before. Scales 0.2 and 0.6 with t 0.3 give offset 0.25, so each value is 0.75 of the
			// earlier plus 0.25 of the later. When t is past the last scale no pair matches, and
			// the buffers keep their previous contents.
			for(int j = 1;j < segments;j++){
				meshNext = node.meshes.get(j);
				if(meshNext.scale >= t){
					meshPrev = node.meshes.get(j - 1);
					int count = meshPrev.vertexCount;
					trackVertexCount = count;
					float offset = (t - meshPrev.scale) / (meshNext.scale - meshPrev.scale);
					for(int k = 0;k < count;k++){
						float x = meshPrev.vertexBuffer.get(k * 3) * (1.0f - offset) + meshNext.vertexBuffer.get(k * 3) * offset;
						positionBuffer.put(k * 3, x);
						float y = meshPrev.vertexBuffer.get(k * 3 + 1) * (1.0f - offset) + meshNext.vertexBuffer.get(k * 3 + 1) * offset;
						positionBuffer.put(k * 3 + 1, y);
						float z = meshPrev.vertexBuffer.get(k * 3 + 2) * (1.0f - offset) + meshNext.vertexBuffer.get(k * 3 + 2) * offset;
						positionBuffer.put(k * 3 + 2, z);
						
						float u = meshPrev.texCoordBuffer.get(k * 2) * (1.0f - offset) + meshNext.texCoordBuffer.get(k * 2) * offset;
						texCoordBuffer.put(k * 2, u);
						float v = meshPrev.texCoordBuffer.get(k * 2 + 1) * (1.0f - offset) + meshNext.texCoordBuffer.get(k * 2 + 1) * offset;
						texCoordBuffer.put(k * 2 + 1, v);
					}
					return;
				}
			}
		}
	}
	
	void drawTrack(float t,FxSceneNode node){
		interpolateTrack(t,node);

		GLES20.glEnableVertexAttribArray(1);
		GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glVertexAttribPointer(2, 2,GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, trackVertexCount);
	}
	
	@Override
	protected void drawFrame(float dt) {
		// height serves as the duration: dt 1.5 with height 3 gives 0.5, which is compared against
		// keyframe scales.
		float time = dt / height;
		shader.apply();
		shader.setDuration(height);
		shader.setTime(dt);
		//bind uniform
		shader.bindTexture(0, textures[0]);
		shader.bindTexture(1, textures[1]);
		if(tracks.size() <= 0){
			quad.draw();
		}else{
			int len = tracks.size();
			for(int i = 0;i < len;i++){
				FxSceneNode node = tracks.get(i);
				shader.setObjectId(node.id);
				drawTrack(time, node);
			}
		}
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {
		
	}
}
