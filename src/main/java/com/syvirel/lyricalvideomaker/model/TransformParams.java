/*
 * Plain holder for an item's position, scale, opacity, rotation and flip state.
 */
package com.syvirel.lyricalvideomaker.model;

public class TransformParams {

    public int x;
    public int y;

    public float scaleX;
    public float scaleY;

    public float alpha;

    public int rotation;

    public boolean flipped;
}
