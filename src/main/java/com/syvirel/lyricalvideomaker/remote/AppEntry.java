/*
 * Plain holder for one remote playlist app, with public fields set directly.
 */
package com.syvirel.lyricalvideomaker.remote;

/**
 * One app of the remote playlist: its package, whether it is under review, and its latest version code.
 */
public class AppEntry {
    public String packageName;
    public boolean isChecking;
    public int latestVersion;
}
