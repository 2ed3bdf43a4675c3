/*
 * Serializable transition choice: an index and a transition ID, both set to -1 by the constructor,
 * and a duration that starts at DEFAULT_TRANS_TIME (1). toString prints the ID and the duration.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxTransEntity implements Serializable {

	public final static float DEFAULT_TRANS_TIME = 1f;

	private static final long serialVersionUID = 1L;

	public int index;
	public int transId;
	public float duration;

	public FxTransEntity() {
		index = -1;
		transId = -1;
		duration = DEFAULT_TRANS_TIME;
	}

	public String toString() {
		String str = new String();
		str = "FxTransEntity Object Info:" + "\n";
		str += "transId:" + transId + "\n";
		str += "duration:" + duration + "\n";
		return str;
	}

}
