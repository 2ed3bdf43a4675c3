/*
 * Enumerates animation effect kinds: eight directional moves, two scale effects and a no-animation
 * value.
 */
package org.dradelor.videoeditor.database;

/**
 * 动画特效类型ID
 */
public enum AnimationFormat {
    LEFT_MOVE, RIGHT_MOVE, DOWN_MOVE, UP_MOVE,
    LEFT_DOWN_MOVE, RIGHT_DOWN_MOVE, LEFT_UP_MOVE, RIGHT_UP_MOVE,
    BIGGER_SCALE, SMALLER_SCALE, ANIMATION_NONE,
}
