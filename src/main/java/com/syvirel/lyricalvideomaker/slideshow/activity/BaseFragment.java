/*
 * Abstract support-library Fragment base with no members of its own.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
