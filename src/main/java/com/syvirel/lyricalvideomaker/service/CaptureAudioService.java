/*
 * Plays one sound entity in a loop between its start_time and end_time, driven by a daemon timer
 * that ticks every 250 ms. startPlay sets the shared playing flag and schedules AudioTimerTask.
 * Each tick either seeks the running player back to start_time when end_time is near, or builds
 * and prepares a new player through initPlayer. onPrepared then seeks and, when startOnPrepare,
 * audioEnabled and playing all hold, starts playback; otherwise playDirect can start it later.
 * setSoundEntity must come before startPlay, which does nothing without an entity.
 */
package com.syvirel.lyricalvideomaker.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syvirel.lyricalvideomaker.tool.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays a sound entity, seeking back to its start time when its end time is reached.
 */
public class CaptureAudioService extends Service implements MediaPlayer.OnCompletionListener, 
MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	private final String logTag = "CaptureAudioService";
	private MediaPlayer mediaPlayer;
	private Timer timer = null;
	private AudioTimerTask timerTask = null;
	/**
	 * Tick period in milliseconds, also used as look-ahead when checking for end_time.
	 */
	private final int timerInterval = 250;
	private SoundEntity soundEntity;
	// 记录是否正在play状态
    public static boolean playing = false;
    /**
     * Static, so callers set it directly; playDirect and onPrepared only start audio while it is
     * true.
     */
    public static boolean audioEnabled = false;

    /**
     * Set while initPlayer builds and prepares a player, and cleared by onPrepared, onError, a
     * failed init and stopTimerTask, so a tick never starts a second prepare alongside the first.
     */
    private boolean initializing = false;
    /**
     * Reset by onCreate and startPlay and set by onPrepared; playDirect needs it, and the timer
     * rebuilds the player while it is false.
     */
    public static boolean prepared = false;
    /**
     * When true together with audioEnabled, onPrepared seeks to start_time and may start playback
     * at once instead of waiting for playDirect.
     */
    public static boolean startOnPrepare = false;

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {

		public CaptureAudioService getService() {
			return CaptureAudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.logInfo(logTag, "onUnbind");
		// Only the timer stops here; the player keeps its state until stopPlay or onDestroy.
		stopTimerTask();
		return super.onUnbind(intent);
	}

	// 当播放器播放完毕时回调
	@Override
	public void onCompletion(MediaPlayer player) {
		DebugLog.logInfo(logTag, "CaptureAudioService.onCompletion entry player1:" + player + " | playState:" + playing);
	}

	// 当播放器出现错误时回调并做错误处理
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		DebugLog.logInfo(logTag, "CaptureAudioService.onError entry player:" + mediaPlayer 
				+ " what:" + what + " extra:" + extra + " | playState:" + playing);
		// Clearing the flag lets the next timer tick retry initPlayer, and returning false makes
		// MediaPlayer go on to call onCompletion.
		initializing = false;
		return false;
	}

    /**
     * Starts a player already prepared by the timer path, from the entity's start_time; does
     * nothing unless prepared, audioEnabled and a player all hold, and swallows any exception from
     * seek or start.
     */
    public void playDirect(){
	    DebugLog.logInfo(null, "TestTime CaptureAudioService playAudioDirect entry~ state:"
                + prepared + "," + mediaPlayer + "," + audioEnabled);
        if(prepared && audioEnabled && mediaPlayer != null){
            try {
                DebugLog.logInfo(null, "TestTime CaptureAudioService playAudioDirect begin~");
                if(soundEntity!=null){
                    mediaPlayer.seekTo(soundEntity.start_time);
                }
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onPrepared(MediaPlayer player) {
		DebugLog.logInfo(logTag, "CaptureAudioService.onPrepared entry player1:" +
				 mediaPlayer + " | playState:" + playing);
		
		try {
			if (mediaPlayer != null) {
				
				if (!mediaPlayer.isPlaying()) {
					DebugLog.logInfo(logTag, "CaptureAudioService.onPrepared entry player2:" +
							 mediaPlayer + " | playState:" + playing);
					
					DebugLog.logInfo(null, "TestTime onPrepared 3333");
					if(startOnPrepare && audioEnabled){
					    if(soundEntity!=null){
	                        mediaPlayer.seekTo(soundEntity.start_time);
	                    }
	                    if(playing) {
	                        DebugLog.logInfo(null, "TestTime onPrepared 4444");
	                        mediaPlayer.start();
	                    }else{
	                        DebugLog.logInfo(null, "TestTime onPrepared 5555");
	                    }
					}
					// With prepared set, later ticks rebuild the player only if startOnPrepare and
					// audioEnabled are both true.
					prepared = true;
					initializing = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			initializing = false;
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
		try {
			DebugLog.logInfo(logTag, "CaptureAudioService.onSeekComplete entry " +
					"player:" + mediaPlayer + " mp:" + player + " pos:" + player.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		playing = false;
		prepared = false;
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // START_STICKY asks the system to recreate the service after it is killed.
	    return START_STICKY;
	}
	
	public void setSoundEntity(SoundEntity soundEntity){
		this.soundEntity = soundEntity;
	}

	// force stop the time task
	public synchronized void stopTimerTask() {
		DebugLog.logInfo(logTag, "stopTimerTask");
        initializing = false;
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
        initializing = false;
        if (mediaPlayer != null) {
            // The entity is dropped with the player, so startPlay does nothing until
            // setSoundEntity is called again.
            soundEntity = null;
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
	}

	public synchronized void startPlay() {
		DebugLog.logInfo(logTag, "startPlay");
		if (soundEntity != null){
			// Resetting prepared makes the first tick build a fresh player.
			prepared = false;

			// 记录是否正在play状态
			playing = true;

			// stop the previous timer task if exsit
			stopTimerTask();

			// start the audio timer task
			timer = new Timer(true);
			timerTask = new AudioTimerTask();
			// The first tick runs at once and then every 250 ms on a daemon timer thread.
			timer.schedule(timerTask, 0, timerInterval);
		}
	}

	public synchronized void pausePlay() {
		DebugLog.logInfo(logTag, "pausePlay");
		// 记录是否正在play状态
		playing = false;
		stopTimerTask();
		if (mediaPlayer != null) {
			try {
				if(mediaPlayer.isPlaying())
					mediaPlayer.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Full stop that cancels the timer and releases both player and entity, unlike pausePlay,
	 * which keeps the player.
	 */
	public synchronized void stopPlay() {
		DebugLog.logInfo(logTag, "stopPlay");
		// 记录是否正在play状态
		playing = false;
		stopTimerTask();
		stopMediaPlayer();
	}

	@Override
	public synchronized void onDestroy() {
		DebugLog.logInfo(logTag, "onDestroy");
		playing = false;

		// stop the timer task
		stopPlay();
	}
	
	//change the player seek position
	private class AudioTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				DebugLog.logInfo(logTag, "AudioTimerTask playState:" + playing);
                DebugLog.logInfo(null, "TestTime AudioTimerTask playState:" + playing);
				// When playing but no player is running, the tick rebuilds the player unless a
				// prepared one is waiting for playDirect; the initializing flag keeps repeated
				// ticks from starting a second prepare.
				if (playing){
					if(mediaPlayer!=null && mediaPlayer.isPlaying()){
					    DebugLog.logInfo(null, "TestTime AudioTimerTask 1111");
						// Seeks back one tick plus 10 ms early so the jump comes before end_time
						// passes: with end_time 10000 and position 9745, 9745 + 250 + 10 = 10005
						// reaches it and playback returns to start_time.
						if (mediaPlayer.getCurrentPosition() + timerInterval + 10 
								>= soundEntity.end_time) {
							DebugLog.logInfo(logTag, "reach end_time" + soundEntity.end_time);
							mediaPlayer.seekTo(soundEntity.start_time);
						}
					}else if(!prepared || (startOnPrepare && audioEnabled)){
                        DebugLog.logInfo(null, "TestTime AudioTimerTask 2222");
					    initPlayer(soundEntity);
					}
				} else {
					DebugLog.logInfo(logTag, "AudioTimerTask - playState:" + playing);
					if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
					// Once playing is false the task cancels its own timer.
					stopTimerTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 1 when a new player was prepared and 0 when another init is running or setup threw.
	 * Any earlier player is stopped and released first, with its exceptions ignored, so a player
	 * in a bad state does not block the rebuild.
	 */
	private synchronized int initPlayer(SoundEntity soundEntity) {
		if(initializing){
			return 0;
		}else{
			initializing = true;
		}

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

			// Volume is (100 - musicset_video)/100 on both channels, so a musicset_video of 30
			// gives 0.7.
			mediaPlayer = new MediaPlayer();
			// 首先重置player
			mediaPlayer.reset();
			// 设置player的数据源，这里是（File或path）
			mediaPlayer.setDataSource(soundEntity.path);
			// 设置player的左右声道。
            mediaPlayer.setVolume((100 - soundEntity.musicset_video)/100.0f, (100 - soundEntity.musicset_video)/100.0f);
			this.soundEntity = soundEntity;
		
			// 设置播放形式是否循环
			mediaPlayer.setLooping(soundEntity.isLoop);

			// 设置播放器的监听器。
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			
			// Listeners are attached before this synchronous prepare, so onPrepared is in place
			// when preparation finishes.
			mediaPlayer.prepare();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			initializing = false;
			return 0;
		}
	}
}
