/*
 * Plays a list of audio clips in step with a video timeline: each clip is trimmed to
 * start_time..end_time of its source and placed on the timeline between gVideoStartTime and
 * gVideoEndTime. Callers push the timeline position through setTimelinePos or seekAudio. A daemon
 * timer ticking every 10 ms reads that position, finds the covering clip, builds a player for it
 * with initPlayer2, and starts, pauses, loops or stops it. Playback starts only while a render
 * view is set and playing and DisplayConfig.renderLocked is false. The preparing flag blocks
 * overlapping player builds.
 */
package com.syvirel.lyricalvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.effect.FxVolumeManager;
import com.syvirel.lyricalvideomaker.model.SoundEntity2;
import com.syvirel.lyricalvideomaker.tool.DebugLog;

import hl.productor.player.DisplayConfig;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 实现裁切的音乐，播放，修改声音大小，并且可以设置播放的起始点
 */
public class FxSoundService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	private final String logTag = "FxSoundService";

	private DisplayConfig renderView;
	/**
	 * Timeline position in milliseconds, written only by setClips, setTimelinePos and seekAudio
	 * and read on every timer tick.
	 */
	private int timelinePos;

	private MediaPlayer mediaPlayer;
	private Timer timer = null;
	private TimelineTimerTask timerTask = null;
	/**
	 * Tick period in milliseconds, also used as look-ahead: two ticks before a clip end and 10 +
	 * 100 ms before a clip window ends.
	 */
	private final int timerInterval = 10;
	private List<SoundEntity2> clips;
	/**
	 * Clip the current player was loaded for; set by seekAudio, the timer task and initPlayer2,
	 * and cleared when the player is released.
	 */
	private SoundEntity2 currentClip;
	// 记录是否正在预处理状态
	private boolean preparing = false;
	// 记录是否正在play状态
	private boolean playing;

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {

		public FxSoundService getService() {
			return FxSoundService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.logInfo(logTag, "onUnbind");
		stopTimerTask();
		return super.onUnbind(intent);
	}

	// 当播放器播放完毕时回调
	@Override
	public void onCompletion(MediaPlayer player) {
		DebugLog.logInfo(logTag, "AudioClipService.onCompletion entry player1:" + player);
	}

	// 当播放器出现错误时回调并做错误处理
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		DebugLog.logInfo(logTag, "AudioClipService.onError entry " +
				 "player:" + mediaPlayer + " what:" + what + " extra:" + extra);
		// Clearing preparing lets a later tick build a new player; returning false also makes
		// MediaPlayer call onCompletion.
		preparing = false;
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		DebugLog.logInfo(logTag, "AudioClipService.onPrepared entry player1:" +
				 mediaPlayer);
		
		try {
			if (mediaPlayer != null) {
				
				if (!mediaPlayer.isPlaying()) {
					DebugLog.logInfo(logTag, "AudioClipService.onPrepared entry player2:" +
							 mediaPlayer);
					if (currentClip != null) {
						// Maps the timeline position to an offset inside the trimmed clip,
						// wrapping by its length: with start_time 2000, end_time 7000,
						// gVideoStartTime 1000 and timelinePos 13000, (13000 - 1000) % 5000 =
						// 2000, so the seek goes to 4000.
						int deltaPos = (timelinePos - currentClip.gVideoStartTime) % (currentClip.
								end_time - currentClip.start_time);
						mediaPlayer.seekTo(currentClip.start_time + deltaPos);
					}
					
					if (playing){
                        DebugLog.logInfo(logTag, "onPrepared--->" + timelinePos + " | myView--->"
								+ (renderView == null ? "=false" : DisplayConfig.renderLocked));
						// Starts only while the render view plays and is not locked; otherwise the
						// timer task starts it on a later tick.
						if (renderView != null && !DisplayConfig.renderLocked
                                && renderView.isPlaying()) {
							mediaPlayer.start();
						}
						// preparing is cleared here only when playing; otherwise it stays set
						// until stopTimerTask, stopMediaPlayer or onError clears it, and
						// initPlayer2 refuses to run until then.
						preparing = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
		try {
			DebugLog.logInfo(logTag, "AudioClipService.onSeekComplete entry " +
					"player:" + mediaPlayer + " mp:" + player + " pos:" + player.getCurrentPosition());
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
		return START_STICKY;
	}
	
	public synchronized void setClips(List<SoundEntity2> clips) {
		this.clips = clips;
		// A new clip list restarts the timeline at 0.
		this.timelinePos = 0;
	}
	
	public void setTimelinePos(int position) {
		this.timelinePos = position;
	}

	public void setRenderView(DisplayConfig view) {
		this.renderView = view;
	}

	// 进行seek操作
	public synchronized boolean seekAudio(int render_time, boolean isPlaying) {
		// Returns true only when playing and a clip covers render_time. When paused it just
		// pauses, seeking to the current clip's start if render_time is 0; when playing it reseeks
		// the same clip, loads a different one, or releases the player if no clip covers the
		// position.
		DebugLog.logInfo(logTag, "seekAudio render_time: " + render_time + 
				" | isPlaying: " + isPlaying + " | player: " + mediaPlayer);
		playing = isPlaying;
		timelinePos = render_time;
		
		if (!playing) {
			if (mediaPlayer!=null) {
				if (render_time == 0 && currentClip != null) {
					mediaPlayer.seekTo(currentClip.start_time);
				}
				if(mediaPlayer.isPlaying()) {
					DebugLog.logInfo(logTag, "seekAudio player.pause()");
					mediaPlayer.pause();
				}
			}
			return false;
		} else {
			SoundEntity2 clip = findClipAt(timelinePos);
			if (clip == null) {
			    stopMediaPlayer();
			    return false;
			} else {
				if (clip.equals(currentClip)) {
					if(mediaPlayer!=null) {
						int deltaPos = 0;
						// Guards the modulo against a clip of zero or negative length, leaving
						// deltaPos at 0.
						if (clip.end_time > clip.start_time) {
							deltaPos = (timelinePos - clip.gVideoStartTime) % (clip.end_time - clip.start_time);
						}
						try {
							if (!playing && mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
							}
							mediaPlayer.seekTo(clip.start_time + deltaPos);
						} catch (Exception e) {
							// If the seek throws the player is dropped, and with a null player the
							// timer task builds a new one on a later tick.
							mediaPlayer.reset();
							mediaPlayer = null;
							e.printStackTrace();
						}
					}
					return true;
				} else {
					currentClip = clip;
					// A different clip gets a new player, which onPrepared seeks to the matching
					// offset.
					initPlayer2(currentClip, PlayMode.SEEK);
					return true;
				}
			}
		}
	}
	
	/**
	 * Returns the first clip in list order whose window holds position, with gVideoStartTime
	 * included and gVideoEndTime excluded; for windows 0-5000 and 5000-9000, position 5000 gives
	 * the second clip. Returns null when no list is set or no clip covers it.
	 */
	public SoundEntity2 findClipAt(int position) {
		if (clips != null) {
			for (SoundEntity2 clip : clips) {
				if (position >= clip.gVideoStartTime && position < clip.gVideoEndTime) {
					return clip;
				}
			}
		}
		return null;
	}

	// force stop the time task
	public synchronized void stopTimerTask() {
		DebugLog.logInfo(logTag, "stopTimerTask");
        preparing = false;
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

    //force stop the media player
    private synchronized void stopMediaPlayer() {
        DebugLog.logInfo(logTag, "stopMediaPlayer");
        preparing = false;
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

        // Runs after every stop, even when there was no player.
        FxVolumeManager.getInstance().setGradualFlag(1, false);
    }

	public synchronized void startPlay() {
		DebugLog.logInfo(logTag, "startPlay");
		if (clips != null){

			// 记录是否正在play状态
			playing = true;

			// stop the previous timer task if exsit
			stopTimerTask();
			
			// start the audio timer task
			timer = new Timer(true);
			timerTask = new TimelineTimerTask();
			// The first tick runs at once and then every 10 ms on a daemon thread; startPlay does
			// nothing until setClips has supplied a list.
			timer.schedule(timerTask, 0, timerInterval);
		}
	}

	public synchronized void pausePlay() {
		DebugLog.logInfo(logTag, "pausePlay");
		// 记录是否正在play状态
		playing = false;
		if (mediaPlayer != null) {
			try {
				if(mediaPlayer.isPlaying())
					mediaPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		stopTimerTask();
	}

	public synchronized void stopPlay() {
		DebugLog.logInfo(logTag, "stopPlay");
		// stop the timer task
		stopTimerTask();
		stopMediaPlayer();
	}

	@Override
	public synchronized void onDestroy() {
		DebugLog.logInfo(logTag, "onDestroy");
		stopPlay();
	}
	
	//change the player seek position
	private class TimelineTimerTask extends TimerTask {
		@Override
		public void run() {
			DebugLog.logInfo(logTag, "Timeline--->" + timelinePos + " | myView.isRenderBlock--->"
					+ (renderView == null ? "=(false)" : DisplayConfig.renderLocked));
			try {
				// Without a render view there is nothing to follow, so playing audio is paused.
				if (renderView == null) {
					if(mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
				} else {
					SoundEntity2 clip = findClipAt(timelinePos);
					// Resumes a loaded, idle player when rendering runs, no build is pending and
					// some clip covers the timeline.
					if (!DisplayConfig.renderLocked
                            && mediaPlayer != null
                            && !mediaPlayer.isPlaying() && !preparing && clip != null
                            && renderView.isPlaying()) {
						mediaPlayer.start();
					}
					if(mediaPlayer != null && mediaPlayer.isPlaying()){
						if (!playing || DisplayConfig.renderLocked) {
							mediaPlayer.pause();
						} else {
							// Within 110 ms of the clip's timeline end the player is stopped and
							// released, and a later tick can load the following clip.
							if (timelinePos + timerInterval + 100 > currentClip.gVideoEndTime) {
								mediaPlayer.pause();
								stopMediaPlayer();
							} else {
								int playPos = mediaPlayer.getCurrentPosition();
								int length = mediaPlayer.getDuration();
								int end_time = currentClip.end_time;
								int clipDura = currentClip.end_time - currentClip.start_time;
								int axisDura = currentClip.gVideoEndTime - currentClip.gVideoStartTime;

								// Effective end: if the trimmed clip is longer than fxDuration and
								// the window is longer still, playback wraps at fxDuration; if the
								// window is shorter than the clip, it ends at start_time plus the
								// window length, so start_time 2000, end_time 9000 and a 5000 ms
								// window give 7000.
								if(clipDura>currentClip.fxDuration && 
										axisDura>clipDura){
									end_time = currentClip.fxDuration;
								}
								if(axisDura<clipDura){
									end_time = currentClip.start_time + axisDura;
								}
								DebugLog.logInfo(logTag, "playPos:"+playPos+"---end_time:"+currentClip.end_time+"---start_time:"+currentClip.start_time+
										"---length:"+length+"---axisDura:"+axisDura+"---clipDura:"+clipDura+
										"---gStart:"+currentClip.gVideoStartTime+"---gEnd:"+currentClip.gVideoEndTime);
								// Acts two ticks (20 ms) before the effective end so the seek
								// lands before it is passed.
								if(playPos + timerInterval + timerInterval >= end_time){
									DebugLog.logInfo(logTag, "reach end_time" + currentClip.end_time);
									if(currentClip.isLoop){
										if(playPos + timerInterval + timerInterval >= currentClip.duration){
											DebugLog.logInfo(logTag, "reach maxTimeline1:" + timelinePos);
											mediaPlayer.seekTo(currentClip.start_time);
										}else if(timelinePos - currentClip.gVideoStartTime > clipDura){
											DebugLog.logInfo(logTag, "reach maxTimeline2:" + timelinePos);
											mediaPlayer.seekTo(currentClip.start_time);
										}else if (playPos + timerInterval + timerInterval >= currentClip.fxDuration && 
												axisDura>clipDura){

											// Takes the loop offset from the timeline two ticks
											// ahead, wrapped by fxDuration, and falls back to
											// start_time when that offset is 0 or lies past
											// end_time or duration.
											int deltaPos = (timelinePos + timerInterval + timerInterval 
													- currentClip.gVideoStartTime) % currentClip.fxDuration;

											DebugLog.logInfo(logTag, "reach maxTimeline3:" + timelinePos + " | loopPos:");
											if(deltaPos > 0 && currentClip.start_time + deltaPos < currentClip.end_time &&
													deltaPos < currentClip.duration){
												mediaPlayer.seekTo(currentClip.start_time+deltaPos);
											}else{
												mediaPlayer.seekTo(currentClip.start_time);
											}
										}
									}else{
										DebugLog.logInfo(logTag, "不执行循环");
									}

								} else {
									// Compares references, so a clip counts as new unless it is
									// the same object as currentClip.
									if (clip != null && !preparing && clip != currentClip) {
										stopMediaPlayer();
										currentClip = clip;
										DebugLog.logInfo(logTag, "执行1 != initPlayer()");
										initPlayer2(currentClip, PlayMode.NORMAL);
									}
								}
							}
						}
					} else {
						// With no running player, a build starts only if the covering clip has
						// more than 110 ms of window left, matching the stop threshold above.
						if (clip != null && !preparing && (timelinePos + timerInterval + 100) <= clip.gVideoEndTime) {
							currentClip = clip;
							DebugLog.logInfo(logTag, "执行2 pase initPlayer()");
							initPlayer2(currentClip, PlayMode.NORMAL);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private enum PlayMode{
		NORMAL,
		SEEK;
	}

	/**
	 * Returns 1 once a fresh player for the clip is prepared and 0 if a build is pending or setup
	 * threw; after success preparing stays set until onPrepared or a stop clears it.
	 */
	private synchronized int initPlayer2(SoundEntity2 clip, PlayMode mode) {
		if(preparing) {
			return 0;
		}else{
			preparing = true;
		}

		playMode = mode;
		DebugLog.logInfo(logTag, "initPlayer");
		try {
			// 首先释放比较早的player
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
			// Volume is reset through FxVolumeManager before the clip volume is applied to both
			// channels.
			FxVolumeManager.resetPlayerVolume(mediaPlayer);
			// 设置player的数据源，这里是（File或path）
			mediaPlayer.setDataSource(clip.path);
			currentPath = clip.path;
			// 设置player的左右声道。
			mediaPlayer.setVolume(clip.volume, clip.volume);
			DebugLog.logInfo(null, "AudioTest AudioCLipService setVolume volume1:" + clip.volume);
			
			currentClip = clip;
		
			// 设置播放形式是否循环
			mediaPlayer.setLooping(clip.isLoop);

			// 设置播放器的监听器。
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			
			mediaPlayer.prepare();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			return 0;
		}
	}

	private PlayMode playMode = PlayMode.NORMAL;
	private String currentPath = null;


    public boolean setVolume(float volume_left, float volume_right) {
        if (mediaPlayer != null) {

            // Each channel is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0; returns false
            // when there is no player or setVolume throws.
            if (volume_left < 0) {
                volume_left = 0f;
            } else if (volume_left > 1) {
                volume_left = 1f;
            }

            if (volume_right < 0) {
                volume_right = 0f;
            } else if (volume_right > 1) {
                volume_right = 1f;
            }
            try {
                DebugLog.logInfo(null, "AudioTest AudioCLipService setVolume volume2:" + volume_left);
                mediaPlayer.setVolume(volume_left, volume_right);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
