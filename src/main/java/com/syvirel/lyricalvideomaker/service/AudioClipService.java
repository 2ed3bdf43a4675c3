/*
 * Plays the timeline's sound clips through one MediaPlayer and keeps it in step with a video
 * player's state. Callers supply the clips, the timeline position and a DisplayConfig, then call
 * startPlay, which runs PlaybackTimerTask every 50 ms. Each tick finds the SoundEntity covering
 * timelinePosition and loads it through initPlayer when the clip changes. It also starts or pauses
 * audio to follow the controller, rewinds looped clips at their end, and calls syncAudioToVideo to
 * reseek when audio drifts 200 ms or more from the video. The task never advances
 * timelinePosition, so callers must keep it current, and the preparing flag stops a second
 * initPlayer while one preparation is pending.
 */
package com.syvirel.lyricalvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.FxClipType;
import hl.productor.player.DisplayConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * <b>音乐Clip在时间线上播放的服务</b><br>
 */
public class AudioClipService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private final String TAG = "AudioClipService";
    private final IBinder binder = new AudioBinder();
    /**
     * Taken from seekAudio2's isPlaying and forced true by startPlay; while false, a tick pauses a
     * playing player, and onPrepared in SEEK mode neither starts it nor clears preparing.
     */
    private boolean seekPlaying; // 在seek位置上开始播放的标志
    private ArrayList<SoundEntity> soundClips; // 音乐剪辑Clip
    /**
     * Created by startPlay and torn down by stopTimerTask; it is a daemon Timer, so it does not
     * hold the process open on its own.
     */
    private Timer timer = null;
    private PlaybackTimerTask timerTask = null;
    private final int TIMELINE_STEP = 50; // 定时器间隔（毫秒）
    /**
     * When null, a tick only pauses the player; otherwise its isPaused and isPlaying decide
     * whether audio may start.
     */
    private DisplayConfig playerController; // 视频播放器状态

    /**
     * True from the start of initPlayer until onPrepared finishes, onError runs, initPlayer
     * throws, or stopTimerTask or stopMediaPlayer runs; while true, initPlayer does nothing and a
     * tick neither starts nor replaces the player.
     */
    private boolean preparing = false;

    /**
     * Created in onCreate, replaced by initPlayer, and set to null by stopMediaPlayer or by a
     * failed seek in seekAudio2.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The clip whose file the player holds; stopMediaPlayer clears it, so the next tick treats
     * whatever clip covers the position as new.
     */
    private SoundEntity currentClip;

    /**
     * NORMAL is used by the timer task and SEEK by seekAudio2; only SEEK makes onPrepared wait for
     * seekPlaying before starting and clearing preparing.
     */
    private enum PlayMode { // 播放时所处的模式：正常播放、seek位置播放
        NORMAL, SEEK;
    }

    /**
     * Video clip data read by syncAudioToVideo; while null, no syncing happens.
     */
    private FxDataManager videoTimeline = null;

    /**
     * The path last passed to setDataSource; syncAudioToVideo reseeks only when the covering
     * sound's path is this same String object.
     */
    private String currentPath = null;
    private PlayMode playMode = PlayMode.NORMAL;
    /**
     * Timeline position in the same unit as the SoundEntity gVideo times; syncAudioToVideo divides
     * it by 1000 before asking FxDataManager for a clip index.
     */
    private int timelinePosition;
    private int syncCount = 0;

    /**
     * Returned from onBind so that a client in the same process can call this service's methods
     * directly.
     */
    public class AudioBinder extends Binder { // 写个类继承Binder
        public AudioClipService getService() {
            return AudioClipService.this; // 返回当前service对象
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding stops the ticks but leaves the player and its loaded clip in place.
        DebugLog.logInfo(TAG, "onUnbind");
        stopTimerTask();
        return super.onUnbind(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.logInfo(TAG, "AudioClipService.onCompletion entry player1:" + mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.logInfo(TAG, "AudioClipService.onError entry player:" + mediaPlayer + " what:" + what + " extra:" + extra);

        // Clearing preparing lets the next tick try initPlayer again; returning false marks the
        // error as unhandled, so MediaPlayer goes on to call onCompletion.
        preparing = false; // 准备完成
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        DebugLog.logInfo(TAG, "AudioClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                DebugLog.logInfo(TAG, "AudioClipService.onPrepared entry player2:" + mediaPlayer);
                if (currentClip != null) { // 当Clip的开始时间大于0时，则需要定位播放位置
                    int clipDuration = currentClip.end_time - currentClip.start_time; // 获得Clip的时长
                    int seekOffset = 0;
                    // For a length of zero or less the offset stays 0 and the seek goes to
                    // start_time; a zero modulus would throw.
                    if (clipDuration > 0) {
                        // Seeks to where the timeline falls inside the clip, wrapping by the
                        // trimmed length: start_time 2000, end_time 7000, gVideoStartTime 10000
                        // and timelinePosition 23000 give 13000 % 5000 = 3000, so seekTo(5000).
                        seekOffset = (timelinePosition - currentClip.gVideoStartTime) % clipDuration; // 相对偏移
                    }
                    mediaPlayer.seekTo(seekOffset + currentClip.start_time);
                }
                // In SEEK mode with seekPlaying false, the player stays at the seek point and
                // preparing stays true, so ticks neither start nor rebuild it until that flag is
                // cleared elsewhere.
                if (playMode != PlayMode.SEEK || seekPlaying) {
                    if (playerController != null) {
                        if (playerController.isPaused() == false && playerController.isPlaying()) {
                            mediaPlayer.start(); // 准备成功后就自动播放
                        }
                    }
                    preparing = false; // 准备完成
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            preparing = false; // 准备完成
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            DebugLog.logInfo(TAG, "AudioClipService.onSeekComplete entry player:" + mediaPlayer + " mp:" + mp + " pos:" + mp.getCurrentPosition());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    /**
     * <br>功能简述: 设置音频Clips
     *
     * @param sounds
     */
    public synchronized void setSoundClips(ArrayList<SoundEntity> sounds) {
        // The list is kept by reference, and the position goes back to 0, but the current player
        // and clip are left as they are.
        soundClips = sounds;
        timelinePosition = 0;
        if (soundClips != null) {
            DebugLog.logInfo(TAG, "mSoundClips--->" + soundClips.size());
            for (SoundEntity s : soundClips) {
                DebugLog.logInfo(TAG, "mSoundClips--->" + s.gVideoStartTime + "--" + s.start_time + "--" + s.gVideoEndTime);
            }
        }
    }

    /**
     * <br>功能简述: 设置时间线位置
     *
     * @param pos 时间线位置
     */
    public void setTimelinePosition(int pos) {
        timelinePosition = pos;
    }

    /**
     * <br>功能简述: 设置视频播放器状态
     *
     * @param playerController
     */
    public void setPlayerController(DisplayConfig playerController) {
        this.playerController = playerController;
    }

    /**
     * <b>根据时间线的位置，seek到音频Clip指定的位置播放</b><br>
     * <br> 功能详细描述: 用于搜索到指定时间点的音频位置上播放，然后时间线继续开始播放
     *
     * @param pos       时间线位置
     * @param isPlaying 播放标志
     * @return seek完成以后是否需要播放
     */
    public synchronized boolean seekAudio2(int pos, boolean isPlaying) {
        DebugLog.logInfo(TAG, "seekAudio()" + "player:android.media.MediaPlayer@43aacd48 render_time: " + pos + " | isPlaying: " + isPlaying);
        seekPlaying = isPlaying;
        timelinePosition = pos;
        SoundEntity sound = getSoundEntityAt(timelinePosition); // 在时间线的指定的位置查找音频Clip
        // Position 0 while not playing is handled like an empty spot, so the player is released
        // even if a clip starts at 0.
        if (sound != null && (pos != 0 || isPlaying == true)) { // sounds在时间线指定的位置上
            // For the clip already loaded, only a reseek is needed, using the same wrapping offset
            // as onPrepared.
            if (sound.equals(currentClip)) { // seek到同一个音频Clip,所以只要重新定位seek
                if (mediaPlayer != null) {
                    int clipDuration = sound.end_time - sound.start_time; // 获得Clip的时长
                    int seekOffset = 0;
                    if (clipDuration > 0) {
                        seekOffset = (timelinePosition - sound.gVideoStartTime) % clipDuration; // 相对偏移
                    }
                    try {
                        // Pausing before the seek stops a non-playing seek from running on.
                        if (!seekPlaying && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause(); //若是非播放状态，需要暂停
                        }
                        mediaPlayer.seekTo(seekOffset + sound.start_time);
                    } catch (Exception e) {
                        // The failed player is dropped while currentClip stays set, so the next
                        // tick finds no player and loads the clip again through initPlayer.
                        mediaPlayer.reset();
                        mediaPlayer = null;
                        e.printStackTrace();
                    }
                }
            } else { // 音频轨上的sound有改变
                // currentClip is switched even if initPlayer then does nothing because a
                // preparation is already pending.
                currentClip = sound;
                initPlayer(currentClip, PlayMode.SEEK);
            }
        } else { // 在时间线指定的位置上找不到sound
            stopMediaPlayer();
            isPlaying = false;
        }
        // False when no clip covers the position, or when pos is 0 and isPlaying was false;
        // otherwise the caller's isPlaying.
        return isPlaying; // 返回seek完成以后是否需要播放
    }

    /**
     * <br>功能简述: 根据指定的时间线位置获得相应的音频Clip
     *
     * @param timeLine
     * @return
     */
    public SoundEntity getSoundEntityAt(int timeLine) {
        // Returns the first clip whose half-open range [gVideoStartTime, gVideoEndTime) holds the
        // position, so a clip ending at 5000 does not match 5000, and list order settles overlaps;
        // null when there is no list or no match.
        if (soundClips != null) {
            for (SoundEntity sound : soundClips) {
                if (timeLine >= sound.gVideoStartTime && timeLine < sound.gVideoEndTime)
                    return sound;
            }
        }
        return null;
    }

    /**
     * <br>功能简述: 暂停且释放定时器
     */
    public synchronized void stopTimerTask() {
        DebugLog.logInfo(TAG, "stopTimerTask");
        // Clearing preparing here lets the next startPlay load a player afresh; Timer.cancel does
        // not stop a tick that is already running.
        preparing = false; // 准备完成
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * <br>功能简述: 当前的MediaPlayer停止播放、清空相关数据
     */
    public synchronized void stopMediaPlayer() {
        DebugLog.logInfo(TAG, "stopMediaPlayer");
        preparing = false; // 准备完成
        // currentClip is cleared only when a player existed; the volume flag below is reset in
        // every case.
        if (mediaPlayer != null) {
            currentClip = null;
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        FxVolumeManager.getInstance().setGradualFlag(1, false); //恢复音频标记
    }

    private class PlaybackTimerTask extends TimerTask {

        @Override
        public void run() {
            DebugLog.logInfo(TAG, "Timeline--->" + timelinePosition + " | " + "seekPlaying:" + seekPlaying);
            try {
                // Without a controller there is no way to tell whether video runs, so audio is
                // held paused.
                if (playerController == null) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause(); // 暂停播放
                    }
                    return;
                }
                //当input有改变时，currentClip为空，需要再次初始化第一首音乐
                SoundEntity sound = getSoundEntityAt(timelinePosition);

                // Resumes a loaded, idle player once the video is playing and some clip covers the
                // position.
                if (playerController.isPaused() == false && mediaPlayer != null && !mediaPlayer.isPlaying() && !preparing) {
                    if (sound != null && playerController.isPlaying()) {
                        mediaPlayer.start(); // 准备成功后就自动播放
                    }
                }

                // Syncing runs before the end checks, so a reseek done here is seen by this same
                // tick.
                syncAudioToVideo();

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 音乐轨道的媒体播放器处于播放状态
                    if (seekPlaying == true && playerController.isPaused() == false && playerController.isPlaying()) { // 需要进行播放
                        // Once the timeline passes the clip's end, the player is released; on a
                        // later tick, with no player left, the else branch loads whichever clip
                        // covers the new position.
                        if (timelinePosition > currentClip.gVideoEndTime) {//当前播放位置已经大于当前片段的结束位置
                            stopMediaPlayer();
                            return;
                        }
                        int playPos = mediaPlayer.getCurrentPosition(); // 获得当前的播放位置
                        int playLength = mediaPlayer.getDuration(); // 获得音频Clip的总时长
                        int endTime = currentClip.end_time;
                        int clipDura = currentClip.end_time - currentClip.start_time;
                        int axisDura = currentClip.gVideoEndTime - currentClip.gVideoStartTime;
                        // If the clip's span on the timeline is shorter than its trimmed audio,
                        // audio ends early: start_time 2000 and end_time 12000 on a 4000 ms span
                        // give endTime 6000.
                        if (axisDura < clipDura) {
                            endTime = currentClip.start_time + axisDura;
                        }
                        DebugLog.logInfo(TAG, "seekPlaying: " + seekPlaying + " playPos:" + playPos + "---end_time:" + currentClip.end_time + "|" + endTime + "---start_time:" + currentClip.start_time + "---length:" + playLength + "---axisDura:" + axisDura + "---clipDura:" + clipDura + "---gStart:" + currentClip.gVideoStartTime + " | gVideoStartTimeLine:" + timelinePosition + "---gEnd:" + currentClip.gVideoEndTime);
                        // The 60 ms margin, one 50 ms tick plus 10, catches the end before the
                        // next tick would pass it.
                        if ((playPos + 50 + 10) >= endTime) { // 到达Clip的末尾
                            DebugLog.logInfo(TAG, "reach end_time" + currentClip.end_time);
                            if (currentClip.isLoop == true) { // 循环播放
                                // Near the file's duration the player goes back to start_time;
                                // otherwise it rewinds only once the timeline is more than one
                                // trimmed length past the clip start.
                                if ((playPos + 50 + 10) >= currentClip.duration) { // 音频文件播放至末尾，回到start_time
                                    mediaPlayer.seekTo(currentClip.start_time);
                                } else {
                                    if ((timelinePosition - currentClip.gVideoStartTime) > clipDura) { //若当前的时间轴播放位置已经播出当前片段
                                        //移动当前片段的播放位置为start_time
                                        DebugLog.logInfo(TAG, "reach maxTimeline" + timelinePosition);
                                        mediaPlayer.seekTo(currentClip.start_time);
                                    }
                                }
                            } else {
                                // A clip that does not loop is left to run until the timeline
                                // passes gVideoEndTime.
                                DebugLog.logInfo(TAG, "不执行循环");
                            }
                        } else {
                            // Before the end, a different clip under the position replaces the
                            // player in NORMAL mode; the clips are compared by reference.
                            if (sound != null && !preparing && sound != currentClip) {
                                stopMediaPlayer();
                                currentClip = sound;
                                initPlayer(currentClip, PlayMode.NORMAL);
                            }
                        }
                    } else { // 不需要播放，暂停当前的播放位置
                        mediaPlayer.pause();
                    }
                } else { // 音乐轨道的媒体播放器为空或处于非播放状态
                    // With no player, or an idle one, the covering clip is loaded unless a
                    // preparation is pending.
                    if (sound != null && !preparing) {
                        currentClip = sound;
                        initPlayer(currentClip, PlayMode.NORMAL);
                    }
                }

            } catch (Exception e) {
                // An exception ends only this tick; the next tick runs as usual.
                e.printStackTrace();
            }
        }
    }

    /**
     * <br>功能简述:开始播放
     */
    public synchronized void startPlay() {
        DebugLog.logInfo(TAG, "startPlay");
        // 获得音频Clips数据，则启动定时器
        if (soundClips != null) {
            seekPlaying = true;
            stopTimerTask(); // 先暂停之前的定时器
            timer = new Timer(true);
            timerTask = new PlaybackTimerTask();
            timer.schedule(timerTask, 0, 50);

        }
    }


    /**
     * <br>功能简述: 暂停播放
     */
    public synchronized void pausePlay() {
        DebugLog.logInfo(TAG, "pausePlay");
        // The player and clip are kept, so a later startPlay continues with the clip already
        // loaded.
        stopTimerTask();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <br>功能简述: 停止播放
     */
    public synchronized void stopPlay() {
        DebugLog.logInfo(TAG, "stopPlay");
        // Unlike pausePlay, this also releases the player, so the next start reloads the clip.
        stopTimerTask();
        stopMediaPlayer();
    }

    @Override
    public synchronized void onDestroy() {
        DebugLog.logInfo(TAG, "onDestroy");
        stopPlay();
    }

    /**
     * Returns 1 once a new player is prepared, and 0 when skipped because preparing is true or
     * when setup throws.
     */
    private synchronized int initPlayer(final SoundEntity sound, PlayMode playerMode) {
        int ret = 0;
        if (!preparing) { // 判断是否处于预加载状态
            preparing = true;
            playMode = playerMode;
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
                FxVolumeManager.resetPlayerVolume(mediaPlayer);
                // The old player is already released, so if this or a later step throws,
                // mediaPlayer stays a new, unprepared instance.
                mediaPlayer.setDataSource(sound.path);
                currentPath = sound.path;
                // If FxVolumeManager does not take over the volume, both channels are set to (100
                // - musicset_video) / 100; for example, 30 gives 0.7.
                if (!FxVolumeManager.getInstance().startGradualLastMusicVolume(mediaPlayer, sound, 1, 2)) {
                    mediaPlayer.setVolume((float) (100 - sound.musicset_video) / 100f, (float) (100 - sound.musicset_video) / 100f);
                    DebugLog.logInfo(null, "AudioTest AudioCLipService setVolume volume1:" + (float) (100 - sound.musicset_video) / 100f);
                }
                currentClip = sound;
                mediaPlayer.setLooping(sound.isLoop);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                // prepare() blocks the calling thread, the timer thread or seekAudio2's caller,
                // while the file is opened.
                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                ret = 1;
            } catch (Exception e) {
                e.printStackTrace();
                preparing = false;
            }
        }
        return ret;
    }

    /**
     * <br>功能简述: 设置音量
     *
     * @param volume1
     * @param volume2
     * @return
     */
    public boolean setVolume(float volume1, float volume2) {
        // Clamps each channel into 0..1; returns false when there is no player or when setVolume
        // throws.
        boolean ret = false;
        if (mediaPlayer != null) {
            if (volume1 < 0)
                volume1 = 0;
            else if (volume1 > 1)
                volume1 = 1;
            if (volume2 < 0)
                volume2 = 0;
            else if (volume2 > 1)
                volume2 = 1;
            try {
                DebugLog.logInfo(null, "AudioTest AudioCLipService setVolume volume2:" + volume1);
                mediaPlayer.setVolume(volume1, volume2);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public void setVideoTimeline(FxDataManager videoTimeline, int pos) {
        timelinePosition = pos;
        // Sets both the position and the data that syncAudioToVideo reads.
        this.videoTimeline = videoTimeline;
    }

    /**
     * 音乐和视频的对齐工具
     */
    public void syncAudioToVideo() {
        if (videoTimeline == null) {
            return;
        }
        int index;
        MediaClipEntity mMediaClipEntity;
        // Finds the video clip under the position; only clips of type Video are synced.
        index = Integer.valueOf(videoTimeline.getClipIndexByTime(timelinePosition / 1000f));
        if (videoTimeline.getFxData().getClipList() == null) {
            return;
        }
        mMediaClipEntity = videoTimeline.getFxData().getClipList().get(index);
        if (mMediaClipEntity.type != FxClipType.Video) {
            return;
        }
        // Any exception in this block, including a null sound at the position, is dropped without
        // logging.
        try {
            // Syncing needs a playing player and MediaPin.hasVideoDataTimes of at least 5.
            if (!(mediaPlayer != null && mediaPlayer.isPlaying()
                    && MediaPin.hasVideoDataTimes >= 5)) {
                return;
            }
            SoundEntity sound = getSoundEntityAt(timelinePosition);
            // Only sounds flagged isCamera are resynced.
            if (sound.isCamera) {
                //移动播放音乐
                int videoTs = (int) (mMediaClipEntity.gVideoClipStartTime * 1000f) + MediaPin.getVideoPosition() - (int) (mMediaClipEntity.trimStartTime * 1000F);
                int audioTrimDuration = sound.end_time - sound.start_time;
                if (audioTrimDuration <= 0) {
                    audioTrimDuration = sound.duration;
                }
                // Integer division rounds down to whole loops: gVideoStartTime 1000, trimmed
                // length 5000 and videoTs 12500 give 11500 / 5000 = 2, so 10000.
                int audioClipsTime = (videoTs - sound.gVideoStartTime) / audioTrimDuration * audioTrimDuration;
                // Continuing that example, a player position 1200 past start_time gives audioTs
                // 1000 + 10000 + 1200 = 12200, which is 300 from videoTs.
                int audioTs = sound.gVideoStartTime + audioClipsTime + (mediaPlayer.getCurrentPosition() - sound.start_time);
                DebugLog.logInfo(null, "AudioClipService-11 gap:" + (videoTs - audioTs) + " videoTs:" + videoTs + " audioTs:" +
                        audioTs + " audioTrimDuration:" + audioTrimDuration
                        + " audioClipsTime:" + audioClipsTime
                );
                DebugLog.logInfo(null, "AudioClipService-22 gap:" + (videoTs - sound.gVideoStartTime) + " audioClipNum:" + ((videoTs - sound.gVideoStartTime) / audioTrimDuration));
                DebugLog.logInfo(null, "AudioClipService-33 gap:" + (mediaPlayer.getCurrentPosition() - sound.start_time) + " playPos:" + (mediaPlayer.getCurrentPosition()));
                DebugLog.logInfo(null, "AudioClipService-44 gap:(" + sound.end_time + "-" +
                        sound.start_time + ")=" +
                        (sound.end_time - sound.start_time)
                        + " audioDuration:" + sound.duration);
                int interval = 0;
                if (audioTs >= videoTs) {
                    interval = audioTs - videoTs;
                } else {
                    interval = videoTs - audioTs;
                }
                DebugLog.logInfo(null, "AudioClipService-55 interval:" + interval);

                // Drift under 200 ms is allowed; 300 ms, as in the example, triggers a reseek.
                if (interval >= 200) {
                    if (audioTs > audioClipsTime + sound.gVideoStartTime) { //whether or not the music is past the start of the current loop
                        DebugLog.logInfo("MUSIC_VIDEO_DEBUG", "WOWO sync interval:" + interval + ",audioTs:" + audioTs + ",videoTs:" + videoTs);

                        //这里的参数是全局时间轴的参数
                        DebugLog.logDebug("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :path:" + sound.path);
                        DebugLog.logDebug("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :mCurrentPath:" + currentPath);
                        if (sound.path == currentPath) {
                            // seekAudio2 also moves timelinePosition to videoTs.
                            seekAudio2(videoTs, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
