/*
 * Starts the app from its manifest launcher, grants the storage permission and lets delayed
 * main-thread work run. It then starts whatever screen the launcher opened and checks that it is
 * MainActivity, printing each step.
 */
package com.syvirel.lyricalvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The README's start command: the app from its launcher activity to the home screen, printed. */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {
    @Test
    public void startTheApp() throws Exception {
        Activity splash = AppStart.launchFromManifest();
        System.out.println("Launcher activity: " + splash.getClass().getName() + " shows " + AppStart.textsShown(splash));
        AppStart.answerPermissions(splash, true);
        System.out.println("Storage permission granted");
        // Six seconds of main-looper clock let work the launcher posted with a delay run before
        // the next screen is looked for.
        AppStart.waitOnMainThread(Duration.ofSeconds(6));
        // answerPermissions already took the permission dialog's intent, so this is the next one.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher opened no screen", next);
        Activity front = AppStart.start(next);
        System.out.println("In front: " + front.getClass().getName());
        System.out.println("Its screen shows: " + AppStart.textsShown(front));
        assertEquals("com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity", front.getClass().getName());
    }
}
