// Stand-in for the native VLC player built for ARMv6: plays through the platform player like VlcMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
