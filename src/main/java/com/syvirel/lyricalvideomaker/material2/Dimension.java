/*
 * Mutable width and height pair with plain getters and setters; both start at 0 and are stored
 * without any range check.
 */
package com.syvirel.lyricalvideomaker.material2;

public class Dimension {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
