package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens: an AppCompatActivity, so a screen can set a support Toolbar as its action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
