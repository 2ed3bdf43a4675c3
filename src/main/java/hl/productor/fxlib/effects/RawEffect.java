package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxSceneNode;

/**
 * A scene effect read by FxLoader from a raw resource: its pixel shader and the keyframed nodes
 * it draws.
 */
public class RawEffect extends KeyframeTrackFilter {

	public void setPixelShader(String source) {
		setShaderSource(source);
	}

	public void addNode(FxSceneNode node) {
		addTrack(node);
	}

	/**
	 * Called once every node is added: sizes the vertex buffers for the largest node.
	 */
	public void init() {
		allocateBuffers();
	}
}
