/*
 * Meant to be filled in a fixed order: setPixelShader, then one addNode per scene node, then init.
 * Each node becomes a keyframe track of the KeyframeTrackFilter base.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.FxSceneNode;
import hl.productor.fxlib.ShaderProgram;

/**
 * A scene effect read by FxLoader from a raw resource: its pixel shader and the keyframed nodes
 * it draws.
 */
public class RawEffect extends KeyframeTrackFilter {

	/**
	 * The pixel shader as the raw file gives it, without the declarations every effect shares;
	 * the program gets those in front like the other effects' programs.
	 */
	public void setPixelShader(String source) {
		// The raw text is kept in shaderSource next to the program made from it, whose vertex
		// source is empty.
		shaderSource = source;
		shader = new ShaderProgram("", source);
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
