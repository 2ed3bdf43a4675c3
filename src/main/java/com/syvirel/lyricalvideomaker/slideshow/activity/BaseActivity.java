package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.support.v7.app.AppCompatActivity;

// imports of P1

// imports of P5

// imports of P6

// imports of P7

/**
 * The base of the app's screens: an AppCompatActivity, so a screen can set a support Toolbar as its action bar.
 */
public class BaseActivity extends AppCompatActivity {

    // ---- P1 core and start ----


    // ---- P5 editor ----


    // ---- P6 trim, export, share ----


    // ---- P7 home, studio, settings, guides, background ----

}
