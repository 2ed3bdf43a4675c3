/*
 * Plays audio clips placed on a video timeline, keeping one MediaPlayer lined up with a timeline
 * position that the caller keeps pushing in. A client binds, passes the clip list to setSoundClips
 * and the controller to setTimelineController, then calls startPlay. startPlay schedules a daemon
 * timer that ticks every 50 ms. Each tick finds the clip under timelinePosition, loads it through
 * initPlayer, and starts, pauses, stops or loops the player to follow the controller.
 * updatePosition handles jumps along the timeline. The preparing flag is set by initPlayer and
 * cleared by onPrepared, onError and the stop methods, and while it is set no other clip is
 * loaded.
 */
package com.syvirel.lyricalvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * The service registers itself as all four listeners on each player that initPlayer creates, so
 * every player callback lands on this instance.
 */
public class VoiceClipService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener{

    /**
     * findClipAt searches this list in order, and the first clip that covers a position wins.
     */
    private ArrayList<SoundEntity> soundClips;
    /**
     * Holds the clip loaded into mediaPlayer. It is null after stopMediaPlayer, so the next lookup
     * counts as a clip change.
     */
    private SoundEntity currentClip;
    private MediaPlayer mediaPlayer;
    /**
     * When true, onPrepared may start a player that was loaded in SEEK mode.
     */
    private boolean resumeOnSeek;
    /**
     * Written by the caller and read by the timer thread on each tick, in the same milliseconds as
     * the clip times passed to seekTo.
     */
    private int timelinePosition;
    private final String TAG = "VoiceClipService";
    /**
     * While this is null, ticks only pause the player.
     */
    private DisplayConfig timelineController;
    private Timer timer = null;
    private PlaybackTimerTask timerTask = null;
    /**
     * Set by each initPlayer call. SEEK stops onPrepared from starting playback unless
     * resumeOnSeek is set.
     */
    private PlayMode playMode = PlayMode.NORMAL;
    private boolean preparing;


    private enum PlayMode {
        NORMAL,
        SEEK
    }


    /**
     * Tick period in milliseconds. With 10 added, it is also the lookahead margin for the
     * end-of-clip check.
     */
    private final int timerInterval = 50;

    private final IBinder binder = new VoiceBinder();
    public class VoiceBinder extends Binder {
        /**
         * Returns the live instance so a bound client can call its public methods directly.
         */
        public VoiceClipService getService(){
            return VoiceClipService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // close timer
        stopTimerTask();
        // Only the timer stops here. The player and currentClip stay until stopPlay or onDestroy.
        return super.onUnbind(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.logInfo(TAG, "VoiceClipService.onCompletion entry player1:" + mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false lets MediaPlayer go on to call onCompletion, which only logs.
        DebugLog.logInfo(TAG, "VoiceClipService.onError entry player:" + mediaPlayer + " what:" + what + " extra:" + extra);
        // Clearing the flag lets the next tick or updatePosition try to load again.
        preparing = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugLog.logInfo(TAG, "VoiceClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            if(mediaPlayer != null && !mediaPlayer.isPlaying()) {
                DebugLog.logInfo(TAG, "VoiceClipService.onPrepared entry player2:" + mediaPlayer);
                if (currentClip != null) {
                    int duration = currentClip.end_time - currentClip.start_time;
                    // Wraps around the clip length so a looping clip resumes inside its current
                    // repetition. For example, timeline 7000, gVideoStartTime 2000, duration 3000
                    // gives offset 2000. A clip with no length starts at its start time.
                    int offset = 0;
                    if (duration > 0) {
                        offset = (timelinePosition - currentClip.gVideoStartTime) % duration;
                    }
                    DebugLog.logInfo(TAG, "VoiceClipService.onPrepared offset:" + offset);
                    DebugLog.logInfo(TAG, "1111111111重新指向起点--->" + offset);
                    mediaPlayer.seekTo(currentClip.start_time + offset);
                }
                // In SEEK mode without resume, preparing stays set, so the timer task neither
                // starts the player nor loads another clip.
                if (playMode != PlayMode.SEEK || resumeOnSeek) {
                    // Starts only when a controller exists, is not paused and reports that it is
                    // playing.
                    if (timelineController != null && !timelineController.isPaused()) {
                        if (timelineController.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                    preparing = false;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // A failure here still clears the flag, so a later tick can reload.
            preparing = false;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try{
            DebugLog.logInfo(TAG, "VoiceClipService.onSeekComplete entry player:" + mediaPlayer + " mp:" + mp + " pos:" + mp.getCurrentPosition());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This first player has no data source. initPlayer replaces it before any clip plays.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed after being started.
        return START_STICKY;
    }

    public synchronized void setSoundClips(ArrayList<SoundEntity> soundClips){
        // Only the list and the position are reset. currentClip and the player are kept until the
        // next change.
        this.soundClips = soundClips;
        timelinePosition = 0;
        if(this.soundClips != null){
            DebugLog.logInfo(TAG, "mSoundClips--->" + this.soundClips.size());
            for(SoundEntity sound:this.soundClips){
                DebugLog.logInfo(TAG, "mSoundClips--->" + sound.gVideoStartTime + "--" + sound.start_time + "--" + sound.gVideoEndTime + "---" + sound.isLoop);
            }
        }
    }

    public void setTimelinePosition(int position){
        // Not synchronized and only stored. The next tick acts on it.
        timelinePosition = position;
    }

    public void setTimelineController(DisplayConfig controller){
        timelineController = controller;
    }

    /**
     * Returns false when no clip covers the position, and otherwise the resumePlayback value
     * passed in. It stops the player, seeks inside the current clip, or loads a new clip in SEEK
     * mode.
     */
    public synchronized boolean updatePosition(int timelinePosition, boolean resumePlayback){
        this.resumeOnSeek = resumePlayback;
        this.timelinePosition = timelinePosition;
        SoundEntity targetClip = findClipAt(this.timelinePosition);
        if(targetClip == null){
            //If trying to escape the range, stop
            stopMediaPlayer();
            resumePlayback = false;
        }else if(targetClip.equals(currentClip)){
            //If we're still on the same clip, just find out where we should seek to in it, and do it
            /*
             * The offset wraps around the clip length, so a looping clip resumes
             * at the matching point of its current repetition.
             */
            if(mediaPlayer != null){
                int duration = targetClip.end_time - targetClip.start_time;
                int offset = 0;
                if(duration > 0) {
                    // For example, position 9500, gVideoStartTime 1000, start_time 0 and end_time
                    // 4000 give duration 4000 and offset 8500 % 4000 = 500, so the seek goes to
                    // 500.
                    offset = (this.timelinePosition - targetClip.gVideoStartTime) % duration;
                    DebugLog.logInfo(TAG, "offset:" + offset);
                }
                mediaPlayer.seekTo(targetClip.start_time + offset);
            }
        }else{
            //Since we changed clips, init the player for seeking, which will also seek the newly prepared clip
            currentClip = targetClip;
            // A seek that did not resume leaves preparing set, so it is cleared to let initPlayer load this clip.
            preparing = false;
            initPlayer(currentClip, PlayMode.SEEK);
        }
        return resumePlayback;
    }

    /**
     * Uses half-open ranges, so a clip spanning 1000 to 5000 covers 4999 but not 5000. It returns
     * null when there is no list or no match.
     */
    public SoundEntity findClipAt(int timelinePos){
        if(soundClips != null){
            for(SoundEntity clip: soundClips){
                if(timelinePos >= clip.gVideoStartTime && timelinePos < clip.gVideoEndTime){
                    return clip;
                }
            }
        }
        return null;
    }

    // Stops the Timer
    public void stopTimerTask() {
        DebugLog.logInfo(TAG, "stopTimerTask");
        // The flag is cleared even though the player itself is left alone.
        preparing = false;
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is nulled and startPlay
            // builds a new one.
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void stopMediaPlayer(){
        DebugLog.logInfo(TAG, "stopMediaPlayer");
        preparing = false;
        if(mediaPlayer != null){
            // Clearing currentClip makes the next lookup load its target through initPlayer.
            currentClip = null;
            try {
                // stop can throw on a player that was never prepared. It is caught so that release
                // still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // From here the null checks in ticks, onPrepared and setVolume skip the player until
            // initPlayer builds a new one.
            mediaPlayer = null;
        }
    }

    public synchronized void startPlay(){
        DebugLog.logInfo(TAG, "startPlay");
        // Does nothing until setSoundClips has supplied a list. Any earlier timer is stopped
        // first, so only one task ticks.
        if (soundClips != null) {
            this.stopTimerTask();
            // A daemon timer with no initial delay, so the first sync happens at once.
            timer = new Timer(true);
            timerTask = new PlaybackTimerTask();
            timer.schedule(timerTask, 0, timerInterval);
        }
    }

    public synchronized void pausePlay(){
        DebugLog.logInfo(TAG, "pausePlay");
        // The timer stops before the pause so that no tick can start the player again afterwards.
        this.stopTimerTask();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }catch (IllegalStateException ex){
            ex.printStackTrace();
        }
    }

    public synchronized void stopPlay(){
        DebugLog.logInfo(TAG, "stopPlay");
        stopMediaPlayer();
        stopTimerTask();
    }

    @Override
    public void onDestroy() {
        DebugLog.logInfo(TAG, "onDestroy");
        stopPlay();
    }

    /**
     * Runs on the timer's own thread. Any exception inside a tick is swallowed, so the next tick
     * still runs.
     */
    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            DebugLog.logInfo(TAG, "Timeline--->" + timelinePosition);
            try {
                if (timelineController == null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } else {
                    //After updating things, keep preview in sync with timeline:
                    SoundEntity targetClip = findClipAt(timelinePosition);

                    // Resumes a loaded but idle player only when the controller is playing and not
                    // paused, a clip covers the position, and no load is in progress.
                    if (!timelineController.isPaused() && mediaPlayer != null && currentClip != null && !mediaPlayer.isPlaying() && !preparing && targetClip != null && timelineController.isPlaying()) {
                        mediaPlayer.start();
                    }

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        //Playback is going, just make sure it is still synced with our position
                        if (timelineController.isPaused()) {
                            //We are paused--stop
                            mediaPlayer.pause();
                        } else if (timelinePosition > currentClip.gVideoEndTime) {
                            //If trying to escape the range, stop
                            stopMediaPlayer();
                        } else {
                            DebugLog.logInfo(TAG, "是否循环--->:" + currentClip.isLoop);
                            int playPos = mediaPlayer.getCurrentPosition();
                            int length = mediaPlayer.getDuration();
                            // Overwrites the playing clip's end_time with the real length of its
                            // file reported by the player.
                            if (currentClip.end_time != length) {//音效中间片段改变
                                currentClip.end_time = length;
                            }
                            // end_time becomes the shorter of the file end and the trimmed span.
                            // For example, start_time 0, end_time 10000 and a timeline span from
                            // 2000 to 6000 give clipDura 10000 and axisDura 4000, so end_time
                            // becomes 4000.
                            int end_time = currentClip.end_time;
                            int clipDura = currentClip.end_time - currentClip.start_time;//原音效时长
                            int axisDura = currentClip.gVideoEndTime - currentClip.gVideoStartTime;//裁剪后时间轴上音效时长
                            if (axisDura < clipDura) {
                                end_time = currentClip.start_time + axisDura;
                            }
                            DebugLog.logInfo(TAG, "playPos:" + playPos + "---end_time:" + currentClip.end_time + "|" + end_time +
                                    "---start_time:" + currentClip.start_time + "---length:" + length +
                                    "---axisDura:" + axisDura + "---clipDura:" + clipDura + "---gStart:" + currentClip.gVideoStartTime +
                            "---gEnd:" + currentClip.gVideoEndTime);
                            //If trying to go beyond the specified end point, then loop back
                            if (playPos + timerInterval + 10 >= end_time) {
                                // This branch is reached once playPos is within timerInterval + 10
                                // = 60 ms of end_time. With end_time 4000, that starts at playPos
                                // 3940.
                                DebugLog.logInfo(TAG, "reach end_time" + currentClip.end_time);
                                //Check if we are looping
                                if (currentClip.isLoop) {
                                    //Seek back to the clip start at the end of the file or past the clip's length on the timeline
                                    if (playPos + timerInterval + 10 >= currentClip.duration) {
                                        // Compares against the clip's duration field, which is
                                        // separate from end_time, to restart near the end of the
                                        // file.
                                        mediaPlayer.seekTo(currentClip.start_time);
                                    } else if (timelinePosition - currentClip.gVideoStartTime > clipDura) {
                                        DebugLog.logInfo(TAG, "reach maxTimeline" + timelinePosition);
                                        // Restarts the clip once the timeline has moved past one
                                        // full clip length from the clip's start.
                                        mediaPlayer.seekTo(currentClip.start_time);
                                    }
                                } else {
                                    //No looping, leave the player as it is
                                    DebugLog.logInfo(TAG, "不执行循环--->");
                                }
                            } else {
                                //Still moving, prep for the next clip if any, and be done for this tick
                                if (targetClip != null && !preparing && targetClip != currentClip) {
                                    // Switches clips only while playing and before the end margin.
                                    // The old player is released first, and the new clip loads in
                                    // NORMAL mode.
                                    stopMediaPlayer();
                                    currentClip = targetClip;
                                    initPlayer(currentClip, PlayMode.NORMAL);
                                }
                            }
                        }
                    } else {
                        //Try to start playback, might not actually succeed (such as at the edges of a clip)
                        if (targetClip != null && !preparing) {
                            // When the player is idle, the clip under the position loads.
                            // onPrepared then seeks to the wrapped offset and starts playback if
                            // the controller is playing.
                            currentClip = targetClip;
                            initPlayer(currentClip, PlayMode.NORMAL);
                        }
                    }
                }
            }catch (Exception ex){

            }
        }
    }




    /**
     * Returns 1 after a successful prepare. It returns 0 when a load is already in progress or a
     * step throws.
     */
    private synchronized int initPlayer(SoundEntity mPlayer, PlayMode playMode){
        if (!preparing)
        {
            preparing = true;
            this.playMode = playMode;
            DebugLog.logInfo(TAG, "initPlayer");
            try {
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer = null;
                }
                mediaPlayer = new MediaPlayer();
                // The volume reset runs first, and the setVolume call below then overrides both
                // channels.
                FxVolumeManager.resetPlayerVolume(mediaPlayer);
                mediaPlayer.setDataSource(mPlayer.path);
                // The clip's musicset_video value is taken from 100 and scaled to 0 to 1. For
                // example, 30 gives 0.7 on both channels.
                mediaPlayer.setVolume((100 - mPlayer.musicset_video) / 100.0f, (100 - mPlayer.musicset_video) / 100.0f);
                currentClip = mPlayer;
                // Native looping follows the clip flag, alongside the timer's own seek-back at
                // end_time.
                mediaPlayer.setLooping(mPlayer.isLoop);
                //Set the listeners before preparing the player
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                // prepare is synchronous, so it blocks the calling thread (the timer thread or an
                // updatePosition caller) until the file is ready.
                mediaPlayer.prepare();
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns false when there is no player or the call throws. The level lasts only until the
     * next initPlayer sets it from musicset_video.
     */
    public boolean setVolume(float leftVolume, float rightVolume){
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(leftVolume, rightVolume);
                return true;
            }
        }catch (Exception ex){

        }
        return false;
    }
}
