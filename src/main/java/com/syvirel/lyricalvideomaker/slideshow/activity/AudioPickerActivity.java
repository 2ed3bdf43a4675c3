package com.syvirel.lyricalvideomaker.slideshow.activity;

/** Picks an audio file of the device for a voice-over: the song list of MusicActivityNew. */
public class AudioPickerActivity extends MusicActivityNew {
}
