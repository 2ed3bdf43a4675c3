/*
 * Serializable record that ties a filter ID to a start and end time, with an isTheme flag. The
 * constructor sets index and filterId to -1 and isTheme to false. toString prints the ID and the
 * times.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxFilterEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int index;
	public int filterId;
	public boolean isTheme;
	public float startTime;
	public float endTime;

	public FxFilterEntity() {
		index = -1;
		filterId = -1;
		isTheme = false;
	}

	public String toString() {
		String str = new String();
		str = "FxFilterEntity Object Info:" + "\n";
		str += "filterId:" + filterId + "\n";
		str += "startTime:" + startTime + "\n";
		str += "endTime:" + endTime + "\n";
		return str;
	}

}
