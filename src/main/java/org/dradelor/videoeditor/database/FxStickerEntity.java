/*
 * Serializable record of one sticker's fields: image source by path or resource, active time
 * range, and current, initial, configured and modify-view position, size and rotation.
 * moveDragList holds FxMoveDragEntity entries and matrix_value nine floats. The class has no
 * behavior besides toString.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FxStickerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id = 0;
	public int sort = 0;
	public String path = null;
	public int resId = 0;
	public String resName = null;

	public float startTime = 0f;
	public float endTime = 0f;

	public float stickerPosX = 0f;
	public float stickerPosY = 0f;
	public float stickerWidth;
	public float stickerHeight;
	public float stickerRotation = 0f;

	public	float stickerInitWidth;
	public	float stickerInitHeight;

	public float stickerInitRotation = 0;
	public float rotate_init = 0;
	public float change_x = 0f;
	public float change_y = 0f;
	public float from_x;
	public float end_x;
	public float configStickerPosX = 0f;
	public float configStickerPosY = 0f;
	public float configStickerWidth = 0f;
	public float configStickerHeight = 0f;
	public float stickerModifyViewPosX = 0f;
	public float stickerModifyViewPosY = 0f;
	public float stickerModifyViewWidth = 0f;
	public float stickerModifyViewHeight = 0f;
	
	public int gVideoStartTime;
	public int gVideoEndTime;

	public int[] border;

	public boolean isDraftMultEditor = true;

	/**
	 * Nine floats, zero-filled at construction; moveDragList likewise starts as an empty list
	 * rather than null.
	 */
	public float[] matrix_value = new float[9];
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
	public String themeName = "";


	/**
	 * Lists only id, path, resource, times, position, size, rotation, change and from/end x. The
	 * init, config, modify-view, border, matrix and drag fields are left out, so it is not a full
	 * dump of the object.
	 */
	@Override
	public String toString() {
		String rel = "StickerEntity Object Info:\n";
		rel += "id:" + this.id + "\n";
		rel += "path:" + this.path + "\n";
		rel += "resId:" + this.resId + "\n";
		rel += "resName:" + this.resName + "\n";
		rel += "startTime:" + this.startTime + "\n";
		rel += "endTime:" + this.endTime + "\n";
		rel += "stickerPosX:" + this.stickerPosX + "\n";
		rel += "stickerPosY:" + this.stickerPosY + "\n";
		rel += "stickerWidth:" + this.stickerWidth + "\n";
		rel += "stickerHeight:" + this.stickerHeight + "\n";
		rel += "stickerRotation:" + this.stickerRotation + "\n";
		rel += "change_x:" + this.change_x + "\n";
		rel += "change_y:" + this.change_y + "\n";
		rel += "from_x:" + this.from_x + "\n";
		rel += "end_x:" + this.end_x + "\n";
		return rel;
	}

}
