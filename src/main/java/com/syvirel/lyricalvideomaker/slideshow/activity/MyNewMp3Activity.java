package com.syvirel.lyricalvideomaker.slideshow.activity;

/** The audio the app has exported (mp3), listed with the device's other audio to play it. */
public class MyNewMp3Activity extends MusicActivityNew {
}
