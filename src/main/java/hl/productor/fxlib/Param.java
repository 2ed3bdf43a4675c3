/*
 * Base for a named effect parameter with an owning FxEffect and an index, which stays -1 until
 * setIndex.
 */
package hl.productor.fxlib;

public abstract class Param {
	String name = "";
	int index = -1;
	FxEffect owner = null;
	
	public void setOwner(FxEffect owner) {
		this.owner = owner;
	}
	
	public FxEffect getOwner() {
		return this.owner;
	}
	
	public String getName() {
		return name;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int id) {
		index = id;
	}

	public abstract ParamType getType();
}
