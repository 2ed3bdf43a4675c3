/*
 * Serializable holder of a time span (startTime, endTime) and a posX/posY position. All four are
 * public floats that default to zero and can be set together by the constructor.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** FX position data changes, start time, end time, horizontal, vertical relative position */ 
public class FxMoveDragEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public float startTime = 0f;
	public float endTime = 0f;
	public float posX = 0f;
	public float posY = 0f;

	public FxMoveDragEntity() {
	}
	
	public FxMoveDragEntity(float startTime, float endTime, float posX,
			float posY) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.posX = posX;
		this.posY = posY;
	}
}
