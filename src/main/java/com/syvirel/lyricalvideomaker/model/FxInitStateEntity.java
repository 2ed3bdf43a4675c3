/*
 * Serializable record of an fx type, its integer start and end times in the player view, and
 * whether its setup finished. Every field starts at the Java default (0 or false), and toString
 * prints all four.
 */
package com.syvirel.lyricalvideomaker.model;

import java.io.Serializable;

public class FxInitStateEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int fxType;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean initFinished;

	@Override
	public String toString() {
		String str = new String();
		str = "FxInitStateEntity Object Info:" + "\n";
		str += "fxType:" + fxType + "\n";
		str += "gVideoStartTime:" + gVideoStartTime + "\n";
		str += "gVideoEndTime:" + gVideoEndTime + "\n";
		str += "initFinished:" + initFinished + "\n";
		return str;
	}

}
