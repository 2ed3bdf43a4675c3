// Stand-in for the native VLC player: no native decoder here, so it plays through the platform player like DefMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
