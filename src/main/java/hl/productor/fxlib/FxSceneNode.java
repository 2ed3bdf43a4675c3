/*
 * Plain holder that RawEffect.addNode takes as one track; the meshes are read in list order as
 * keyframes, so they must be added earliest first.
 */
package hl.productor.fxlib;

import java.util.Vector;

/**
 * One animated object of a scene effect: its name, the id its shader sees as object_id, and its
 * keyframe meshes in time order.
 */
public class FxSceneNode {
	public String name = "";
	public int id = 0;
	public Vector<FxMesh> meshes = new Vector<FxMesh>();
}
