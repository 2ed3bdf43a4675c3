/*
 * Holds a file's path and name; only the path can be read back.
 */
package com.syvirel.lyricalvideomaker.bean;

public class FileEntry {
	private String path;
	private String name;

	public FileEntry() {}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}
}
