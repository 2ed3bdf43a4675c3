/*
 * Moves and zooms an input image over time by drawing the quad through a matrix built from a start
 * pose plus per-unit movement, with width passed in as the time. The static helpers plan those
 * poses for a whole VideoTrack, visiting nodes in order of start time. applyLayout writes six pose
 * parameters per node under type 1 and, for nodes with textures, also under type 11. Start poses
 * come from offset presets chosen by layout effect and cycled by a running index, and later nodes
 * continue the motion where the previous one ended.
 */
package hl.productor.fxlib.effects;

import android.opengl.Matrix;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxEffect;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.Pin;
import hl.productor.fxlib.PinRegistry;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.VideoTrack;

public class TransformFilter extends FxEffect {
	/**
	 * Shared by all instances: computeStartPose overwrites it from its zoom argument before
	 * offsetsFor reads it.
	 */
	private static float spacing = 0.02F;

	Quad quad = new Quad(2f, 2f);
	String vertexShaderSource = "uniform mat4 matrix;\n" +
							    "void main(){\n" +
								"vec4 pos=vec4(hlv_position.xyz,1);\n" +
							    "pos.z*=0.001;\n" +
								"pos=matrix*pos;\n" +
							    "float uvx=hlv_texcoord.x*target_fix.x;\n" +
								"float uvy=hlv_texcoord.y*target_fix.y;\n" +
							   	"gl_Position=pos;\n" +
							   	"hlf_texcoord=vec2(uvx,uvy);\n" +
							    "}\n";
	ShaderProgram shader = new ShaderProgram(vertexShaderSource, "");
	
	//an pose of obj.
	float startX = 0f;
	float startY = 0f;
	float startZoom = 1f;
	
	//an translation and scaling of obj.
	float moveX = 0.01f;
	float moveY = 0.01f;
	float zoom = -0.01f;
	boolean hasChanged = false;
	int frameCount = 0;
	
	float[] matrix = new float[16];
	
	// Start pose {x, y, zoom, moveX, moveY, moveZoom} for the offset preset at `pos`;
	// also resets the spacing used by the presets.
	public static float[] computeStartPose(float zoom, int pos, int effect) {
		// With zoom 4, effect 2 and pos 1, spacing becomes 0.04 and the preset is {0, 0, -0.04}.
		// startZoom is 1 + 0.04 * 4 = 1.16, giving {0, 0, 1.16, 0, 0, -0.04}. pos 5 picks the same
		// preset as pos 1.
		spacing = 0.16f / zoom;
		float offsetX, offsetY, offsetZ;
		float[][] offsets = TransformFilter.offsetsFor(effect);
		float[] pose = offsets[pos % offsets.length];
		offsetX = pose[0];
		offsetY = pose[1];
		offsetZ = pose[2];
		float posZ = 1f + Math.abs(offsetX) * zoom + Math.abs(offsetY) * zoom + Math.abs(offsetZ) * zoom;
		return new float[]{0f, 0f, posZ, offsetX, offsetY, offsetZ};
	}

	// Moves a pose forward by `sec` along its movement values.
	public static float[] advancePose(float[] cur, float sec) {
		// Advancing {0, 0, 1.16, 0, 0, -0.04} by 2 gives {0, 0, 1.08, 0, 0, -0.04}; the movement
		// values are kept.
		return new float[]{cur[0] + cur[3] * sec, cur[1] + cur[4] * sec, cur[2] + cur[5] * sec, cur[3], cur[4], cur[5]};
	}

	// Writes all six pose params on the node under the given type.
	public static void applyPose(FxEffect fx, float[] pose, FxNode node, int type) {
		node.addParam(fx, type, "startX", String.valueOf(pose[0]));
		node.addParam(fx, type, "startY", String.valueOf(pose[1]));
		node.addParam(fx, type, "startZoom", String.valueOf(pose[2]));
		node.addParam(fx, type, "moveX", String.valueOf(pose[3]));
		node.addParam(fx, type, "moveY", String.valueOf(pose[4]));
		node.addParam(fx, type, "zoom", String.valueOf(pose[5]));
	}

	void updateMatrix(float time){
		// Translation is applied after scaling, so the quad is zoomed about the origin and then
		// moved. At time 2 with startZoom 1.16 and zoom -0.04, the scale is 1.08.
		Matrix.setIdentityM(matrix, 0);
		float posX = startX + moveX * time;
		float posY = startY + moveY * time;
		float posZoom = startZoom + zoom * time;
		Matrix.translateM(matrix, 0, posX, posY, 0);
		Matrix.scaleM(matrix, 0, posZoom, posZoom, 1);
	}
	
	@Override
	protected void drawFrame(float dt) {
		updateMatrix(width);
		shader.apply();
		shader.bindTexture(0, textures[0]);
		shader.setUniformMatrix("matrix", matrix);
		quad.draw();
		shader.unbind();
	}

	@Override
	public void setShaderParam(String name, String value) {
		if(name == "startX"){
			startX = Float.parseFloat(value);
		}else if(name == "startY"){
			startY = Float.parseFloat(value);
		}else if(name == "startZoom"){
			startZoom = Float.parseFloat(value);
		}else if(name == "moveX"){
			moveX = Float.parseFloat(value);
		}else if(name == "moveY"){
			moveY = Float.parseFloat(value);
		}else if(name == "zoom"){
			zoom = Float.parseFloat(value);
		}
	}

	/**
	 * Orders by ascending value and compares equal values as 0. Since Collections.sort is stable,
	 * nodes with the same start time keep their index order.
	 */
	static class ValueComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareValues((IndexedValue)arg0,(IndexedValue)arg1);
		}

		public int compareValues(IndexedValue a,IndexedValue b){
			if(a.value < b.value){
				return -1;
			}else if(a.value > b.value){
				return 1;
			}else{
				return 0;
			}
		}
	}
	
	static class IndexedValue {
		public float value;
		public int index;
		
		IndexedValue(float value,int index){
			this.value = value;
			this.index = index;
		}
	}

	// Duration of the node at position i, extended by the next one or two nodes
	// depending on which of them have textures.
	static float computeSegmentLength(Vector<IndexedValue> sorted, VideoTrack tracks, int i) {
		// -1 marks a missing neighbour. The next node's length is added when either this node or
		// the next has textures. The node after that is added too when it has textures, and either
		// this node has textures or the next has none. Lengths 2, 3 and 4 with textures only on
		// the first and third give 9; with textures only on the second, they give 5.
		int len = sorted.size();
		int next = i + 1;
		if (next >= len) next = -1;
		int nextnext = i + 2;
		if (nextnext >= len) nextnext = -1;
		FxNode node = tracks.getNode(sorted.get(i).index);
		boolean hasTextures = node.hasTextures();
		float totalLength = (node.getEndTime() - node.getStartTime());
		if (next >= 0) {
			FxNode nodeNext = tracks.getNode(sorted.get(next).index);
			if (hasTextures || nodeNext.hasTextures()) {
				totalLength += nodeNext.getEndTime() - nodeNext.getStartTime();
				if (hasTextures || !nodeNext.hasTextures()) {
					if (nextnext >= 0) {
						FxNode nodeNextNext = tracks.getNode(sorted.get(nextnext).index);
						if (nodeNextNext.hasTextures()) {
							totalLength += nodeNextNext.getEndTime() - nodeNextNext.getStartTime();
						}
					}
				}
			}
		}
		return totalLength;
	}

	// Assigns pose parameters of the given filter to every node of the track,
	// visiting the nodes in order of their start times.
	public static boolean applyLayout(TransformFilter trans, VideoTrack tracks, PinRegistry registry, int layoutEffect) {
		int n = tracks.getNodeCount();
		Vector<IndexedValue> startTimes = new Vector<IndexedValue>();
		for (int i = 0; i < n; i++) {
			FxNode nd = tracks.getNode(i);
			startTimes.add(new IndexedValue(nd.getStartTime(), i));
		}
		Collections.sort(startTimes, new ValueComparator());

		// pose is the last start pose handed out and curDuration is the previous node's length, so
		// advancePose(pose, curDuration) is where the previous node's motion ended.
		float[] pose = {0f, 0f, 0f, 0f, 0f, 0f};
		boolean isImageSet = true;
		int index = 0;
		float curDuration = 0;
		for (int i = 0; i < n; i++) {
			FxNode node = tracks.getNode(startTimes.get(i).index);
			FxFrame mainTex = node.getTexture(0);
			FxFrame nextTex = node.getTexture(1);
			Pin mainPin = registry.findPinByTexture(mainTex);
			Pin nextPin = registry.findPinByTexture(nextTex);

			// A textured node continues the previous motion under type 1 and starts a fresh preset
			// pose under type 11, which later nodes then continue from.
			if (node.hasTextures()) {
				if (mainPin != null && mainPin.getMediaType() == FxClipType.Image) {
					node.setPreEffect(0, trans);
				}
				if (nextPin != null && nextPin.getMediaType() == FxClipType.Image) {
					node.setPreEffect(1, trans);
				}
				applyPose(trans, advancePose(pose, curDuration), node, 1);

				float totalLength = computeSegmentLength(startTimes, tracks, i);
				float[] pos = computeStartPose(totalLength, index, layoutEffect);
				index++;
				applyPose(trans, pos, node, 11);
				pose = pos.clone();
				curDuration = node.getEndTime() - node.getStartTime();
				isImageSet = false;
			} else {
				if (mainPin != null && mainPin.getMediaType() == FxClipType.Image) {
					node.setPreEffect(0, trans);
				}
				// isImageSet is true for the first node and after a node without textures, so a
				// fresh preset is taken; after a textured node the pose continues instead.
				if (isImageSet) {
					float totalLength = computeSegmentLength(startTimes, tracks, i);
					float[] pos = computeStartPose(totalLength, index, layoutEffect);
					index++;
					applyPose(trans, pos, node, 1);
					pose = pos.clone();
				} else {
					float[] pos = advancePose(pose, curDuration);
					applyPose(trans, pos, node, 1);
					pose = pos.clone();
				}
				curDuration = node.getEndTime() - node.getStartTime();
				isImageSet = true;
			}
		}
		return true;
	}

	// Pose offset presets for the given layout effect.
	public static float[][] offsetsFor(int effect) {
		// Presets read spacing at call time. Effects other than 0, 2 and 3 fall back to the same
		// four alternating zoom offsets as case 2. Case 0 gives no motion, and case 3 gives a
		// steady move of -0.06 in x.
		float[][] offsets = {{0f, 0f, spacing}, {0f, 0f, -spacing}, {0f, 0f, spacing}, {0f, 0f, -spacing}};
		switch (effect) {
			case 0:
				offsets = new float[][]{{0f, 0f, 0f}};
				break;
			case 2:
				offsets = new float[][]{{0f, 0f, spacing}, {0f, 0f, -spacing}, {0f, 0f, spacing}, {0f, 0f, -spacing}};
				break;
			case 3:
				offsets = new float[][]{{-0.06f, 0f, 0f}};
				break;
		}
		return offsets;
	}
}
