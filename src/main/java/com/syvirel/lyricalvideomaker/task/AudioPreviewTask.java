/*
 * Plays a music material's audio once as a preview and keeps its indicator views in step with
 * playback. The constructor builds and prepares a MediaPlayer on the calling thread, and
 * doInBackground does no work, so the AsyncTask mainly supplies the pre-execute and cancel hooks
 * on the UI thread. Each bound view is tagged with this task. The callbacks change a view only
 * while its tag still points here, so a view rebound to another task is left alone. Completion,
 * error and cancellation all end in stopPlayback, which releases the player and restores the
 * views.
 */
package com.syvirel.lyricalvideomaker.task;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;

import java.io.IOException;

public class AudioPreviewTask extends AsyncTask<String, Void, Boolean>
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Marked selected in onPreExecute and unselected in stopPlayback.
     */
    private MusicMaterial material;
    private TextView titleView;
    private ImageView secondaryView;
    /**
     * Taken from the animation view's drawable and replaced each time the views are rebound, so it
     * always matches the current animView.
     */
    private AnimationDrawable animation;
    /**
     * Set to null by stopPlayback. isPlaying depends on that to report false after release.
     */
    private MediaPlayer player;
    private Context context;
    private View view;
    private ImageView animView;

    /**
     * The indicator's drawable must be an AnimationDrawable or the cast below throws. The
     * indicator is tagged first so the later tag checks in the callbacks match this task.
     */
    public AudioPreviewTask(MusicMaterial material, View view, ImageView animationIndicator) {
        this.material = material;
        this.context = animationIndicator.getContext();
        this.view = view;
        this.animView = animationIndicator;
        this.animView.setTag(this);
        this.animation = (AnimationDrawable) animationIndicator.getDrawable();
        try {
            player = new MediaPlayer();
            FxVolumeManager.resetPlayerVolume(player);
            player.setDataSource(material.getAudioFilePath());
            player.setLooping(false);
            player.setVolume(1.0f, 1.0f);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            // prepare() blocks the calling thread until the file is ready. Starting playback is
            // left to onPrepared.
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retags the given views to this task and sets them to match current playback. While playing,
     * the animation shows and runs and the checkmark is gone; otherwise the reverse.
     */
    public void bindViews(ImageView animationIndicator, ImageView checkmark, Button liveEditButton){
        this.secondaryView = checkmark;
        if(this.secondaryView != null){
            this.secondaryView.setTag(this);
        }
        this.animView = animationIndicator;
        this.animView.setTag(this);
        this.animation = (AnimationDrawable) animationIndicator.getDrawable();
        final AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
        if (isPlaying()){
            animView.setVisibility(View.VISIBLE);
            drawable.start();
            if(secondaryView != null) {
                secondaryView.setVisibility(View.GONE);
            }
        }else{
            animView.setVisibility(View.GONE);
            drawable.stop();
            if(secondaryView != null) {
                secondaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also tags the checkmark so the callbacks will toggle it. A null checkmark is allowed and
     * skipped everywhere.
     */
    public AudioPreviewTask(MusicMaterial material, View view, ImageView animationIndicator, ImageView checkmark) {
        this(material, view, animationIndicator);
        this.secondaryView = checkmark;
        if(this.secondaryView != null){
            this.secondaryView.setTag(this);
        }
    }

    /**
     * Same rebinding as bindViews, for callers that have no button.
     */
    public void bindViewsWithoutButton(ImageView animationIndicator, ImageView checkmark){
        this.secondaryView = checkmark;
        if(this.secondaryView != null){
            this.secondaryView.setTag(this);
        }
        this.animView = animationIndicator;
        this.animView.setTag(this);
        this.animation = (AnimationDrawable) animationIndicator.getDrawable();
        final AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
        if (isPlaying()){
            animView.setVisibility(View.VISIBLE);
            drawable.start();
            if(secondaryView != null) {
                secondaryView.setVisibility(View.GONE);
            }
        }else{
            animView.setVisibility(View.GONE);
            drawable.stop();
            if(secondaryView != null) {
                secondaryView.setVisibility(View.VISIBLE);
            }
        }
    }

    public AudioPreviewTask(MusicMaterial material, View view, ImageView animationIndicator, ImageView checkmark, Button liveEditButton) {
        this(material, view, animationIndicator);
        this.secondaryView = checkmark;
        if(this.secondaryView != null){
            this.secondaryView.setTag(this);
        }
    }

    /**
     * No background work is needed because the player was already prepared in the constructor.
     * This only lets the task reach completion.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        return true;
    }

    @Override
    protected void onCancelled() {
        stopPlayback();
    }

    @Override
    protected void onCancelled(Boolean result) {
        stopPlayback();
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }

    /**
     * Runs on the UI thread before doInBackground. The other views are hidden with INVISIBLE
     * rather than GONE, so they keep their space in the layout.
     */
    @Override
    protected void onPreExecute() {
        material.setSelected(true);
        if(animView.getTag() == this) {
            animView.setVisibility(View.VISIBLE);
        }
        if(titleView != null && titleView.getTag() == this) {
            titleView.setVisibility(View.INVISIBLE);
        }
        if(secondaryView != null && secondaryView.getTag() == this) {
            secondaryView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    /**
     * Can run more than once, for example from onError and then onCompletion. The null check skips
     * a second release, and the view updates simply repeat.
     */
    public void stopPlayback() {
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The selection is cleared and the view re-enabled even if release threw.
        material.setSelected(false);
        view.setEnabled(true);
        if(animView.getTag() == this) {
            animation.stop();
            animView.setVisibility(View.GONE);
        }
        if(titleView != null && titleView.getTag() == this) {
            titleView.setVisibility(View.VISIBLE);
        }
        if(secondaryView != null && secondaryView.getTag() == this) {
            secondaryView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPlaying(){
        return player != null && player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        if(animView.getTag() == this) {
            animation.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which runs stopPlayback a second time.
        stopPlayback();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }
}
