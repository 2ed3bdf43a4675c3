/*
 * Plays one video and lets the user mark start and end points on a trim seek bar, adding each
 * marked range as a clip to a storyboard list of at most 10 and handing that list to a preview
 * screen. onCreate builds the views, reads the playlist from the intent and shows one of two
 * surfaces, picked by file extension; that surface's callback opens the matching player type.
 * Player callbacks become Messages handled by a handler created on the UI thread. The prepared
 * message records the duration and starts playback, and a 50 ms timer task polls the position,
 * pauses at the range end and posts progress updates. trimStart, trimEnd, duration and
 * currentPosition, all in milliseconds, are shared by the timer thread, the handler and the seek
 * bar listeners.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.TipPopup;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.view.StoryBoardViewTrim;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * The player callbacks only package their arguments into Messages for the handler; the plain
 * click, item click, touch and standard SeekBar callbacks have empty bodies, and the trim bar uses
 * its own listener set in initViews.
 */
public class TrimMultiSelectClipActivity extends BaseActivity
  implements View.OnClickListener,View.OnTouchListener,
          AdapterView.OnItemClickListener, 
        SeekBar.OnSeekBarChangeListener, StoryBoardViewTrim.OnDeleteClipListener ,
        AbsMediaPlayer.OnBufferingUpdateListener,AbsMediaPlayer.OnCompletionListener,
        AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
        AbsMediaPlayer.OnPreparedListener,AbsMediaPlayer.OnProgressUpdateListener,
        AbsMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Directories from StoragePaths with index 3, made in initFilesAndToolbar when they do not yet
     * exist.
     */
    File clipDir;
    File trimDir;
    private static String logTag = "TrimMultiSelectClipActivity";
    
    private Context context ; 
    //video options
    private String projectName;
    /**
     * Index into playlist of the video to play; it stays -1 until readIntentData sets it.
     */
    private int selectedMedia = -1;
    /**
     * URIs taken from the intent; when it is null or empty after reading, the activity finishes
     * before any surface is set up.
     */
    private ArrayList<String> playlist = null;
    /**
     * Receives the single video path read in initFilesAndToolbar.
     */
    private ArrayList<String> pathList = new ArrayList<String>();

    //View
    private Toolbar toolbar;
    private RelativeLayout openglLayout;
    private StoryBoardViewTrim storyBoardView; //显示已添加的视频片断列表    
    private TextView touchTipView;
    
    private Button playButton;
    private TextView nextButton;
 
    private TrimToolSeekBar seekBar;
    private TextView startTimeText; 
    private TextView endTimeText; 
    /**
     * Set at the end of initViews and consumed once in onWindowFocusChanged, when the bottom tool
     * bar has a measured height the storyboard size can be derived from.
     */
    boolean needsLayout = false;
    
    /**
     * Guards the end time label so the full duration is written there only once, by whichever of
     * the prepared message or the first timer update arrives first.
     */
    private boolean durationShown;
    /**
     * Last position in ms, from a timer tick or a drag; the duration dialog receives it.
     */
    private int seekPosition;
    /**
     * Range bounds in ms; trimEnd of 0 means no end chosen yet, and the timer, prepared handler
     * and add button replace it with duration.
     */
    private int trimStart;
    private int trimEnd;
    /**
     * Thumb (0 start, 1 end) a drag began on, recorded on ACTION_DOWN and read on ACTION_UP, where
     * the event's own index is not used.
     */
    private int seekThumbIndex;
    /**
     * When true, timer updates leave the position label alone.
     */
    private boolean isUserDragging = false;
    
    /**
     * Created in onCreate on the UI thread, so every Message posted from the player callbacks or
     * the timer thread is handled there, where views may be changed.
     */
    private Handler handler;
    
    private String editorType;
        
    /**
     * Only one of the two surfaces is visible at a time; configureSurfaceForPath decides which.
     */
    private SurfaceHolder defHolder;// def surface holder
    private SurfaceView defSurface;    
    private SurfaceHolder vlcHolder;// vlc surface holder
    private SurfaceView vlcSurface;
    
    /**
     * Created by openPlayer when a surface is created, and set to null by releasePlayer, the
     * preview menu action and onDestroy, so most uses check for null first.
     */
    private AbsMediaPlayer mediaPlayer = null; // default or vlc player
    /**
     * Set once a prepared message comes from a default or VLC player; startPlaybackIfReady needs
     * it.
     */
    private boolean isMediaReady = false;
    /**
     * Stops startPlaybackIfReady from starting the same player twice; reset when the player is
     * rebuilt after onRestart or before opening the preview.
     */
    private boolean playStarted = false;

    /**
     * Both stay -1 until known; the prepared handler only takes a duration while this is still
     * zero or negative.
     */
    private int currentPosition = -1;
    private int duration = -1;
    /**
     * Passed to applyVideoLayout; mode 0 keeps the video's own aspect ratio.
     */
    private int aspectMode = 0;
    
    @SuppressWarnings("unused")
    private String tmpPath = null;
    @SuppressWarnings("unused")
	private String tmpName = null;
    @SuppressWarnings("unused")
    private int pendingCount = 0;
    
    /**
     * Makes the add button tip appear only after the first clip is added.
     */
    private boolean isFirstClip = true;

    /**
     * Ranges added by the add button; the same list object goes to the preview screen through a
     * static field and as an intent extra.
     */
    private ArrayList<MediaClipTrim> clipList = new ArrayList<MediaClipTrim>();

        private static String EXTRA_PATH = "path";

    private String videoPath;

    /**
     * Previous normalized thumb positions; a move smaller than SEEK_EPSILON from them is ignored.
     */
    private float lastMinValue = 0.0f;
    private float lastMaxValue = 0.0f;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before the seek bar listener can call Tools.getVideoKeyFrameTime.
        Tools.loadFfmpegLibrary();

        setContentView(R.layout.trim_select_clip_activity);
        // The static reference and screen size are set before initViews, which uses screenWidth to
        // make the video area square.
        instance = this;
    	context = this;
    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;
        
        // initViews must run first because initFilesAndToolbar calls seekBar.setVideoPath on the
        // bar that initViews looks up.
        initViews();
        initFilesAndToolbar();       
        initEmpty();
        
        // create handler
        createHandler();

        // read in intent data
        readIntentData();
        // readIntentData already calls finish on an empty playlist, but finish does not end
        // onCreate, so this return keeps the rest of setup from indexing an empty list.
        if (playlist == null || playlist.size() == 0) {
        	finish();
        	return;
        }
        
        // init and setup surface view
        initSurfaces();

        
        // The URI only picks a surface here; the player itself is opened later, when that surface
        // is created.
        String uri=playlist.get(selectedMedia);
        DebugLog.logInfo("cxs", "uri="+uri);

        // decide to use which player to play
        configureSurfaceForPath(uri, false);
    } 
    
   
    /**
     * Reads the name, path and editor type extras; videoPath is separate from playlist and is used
     * for seek bar frames, key frame lookups, thumbnails and the preview intent.
     */
    public void initFilesAndToolbar() {
        Intent intent = getIntent();
        projectName = intent.getStringExtra("name");
        videoPath = intent.getStringExtra(EXTRA_PATH);
        editorType = intent.getStringExtra("editor_type");
        seekBar.setVideoPath(videoPath);
        pathList.add(videoPath);
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmm");
        sdf.format(new Date());
        
        createProgressDialog(this, getString(R.string.editor_triming));

        clipDir=new File(StoragePaths.getPreviewDir(3));
        if(!clipDir.exists()){
            clipDir.mkdirs();
        }
        trimDir=new File(StoragePaths.getTmpDir(3));        
        if(!trimDir.exists()){
            trimDir.mkdirs();
        }
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.title_trim_select_clip));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        
        playButton = (Button)findViewById(R.id.img_video);
        // Toggles playback, putting the bar in trimming mode while paused and out of it while
        // playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			if(mediaPlayer != null){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();						
						seekBar.setTriming(true);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					}else{
						if(mediaPlayer != null){
							DebugLog.logInfo(logTag,"bt_start onClick getCurrentPosition:"+mediaPlayer.getCurrentPosition()+" trim_end:"+trimEnd );
							// The timer pauses as soon as the position comes within 50 ms of
							// trimEnd, so when play is pressed at that point it first rewinds;
							// e.g. trimEnd 8000 and position 7960 gives |−40| ≤ 50, so it seeks to
							// trimStart.
							if(Math.abs((mediaPlayer.getCurrentPosition() - trimEnd)) <= 50){
								mediaPlayer.seekTo(trimStart);
							}
							// openPlayer mutes the player, so sound is turned on only when the
							// user presses play.
							mediaPlayer.setVolume(1.0f, 1.0f);
							mediaPlayer.start();
							// Restarts the 50 ms polling that drives progress and stops playback
							// at trimEnd.
							startProgressTimer();
							seekBar.setTriming(false);
							playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
						}
					}
				}
            }
        });
        
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_trim_select_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else if(id == R.id.action_preview){
			DebugLog.logInfo("cxs", "Ultracut_click_preview");
			// Preview needs at least one added clip; otherwise only a toast is shown.
			if(clipList.size() == 0){
				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.no_add_video_trim_clip_toast),-1,Toast.LENGTH_LONG);
			}
			else{
				try {
					// Stops and releases the player before the preview opens; onActivityResult
					// with request code 2 picks the surface again, and clearing playStarted lets
					// the next player start on its own.
					if(mediaPlayer != null){
						if(mediaPlayer.isPlaying()){
							mediaPlayer.pause();
						}
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The preview screen can read the list from this static field as well as from the
				// extras below.
				VideoEditorApplication.trimClipList = clipList;
				Intent intent = new Intent(context, TrimMultiClipPreviewActivity.class);                				
				ArrayList<String> mList = new ArrayList<String>();
				mList.add(videoPath);				
				intent.putExtra("editor_type", editorType);
				intent.putExtra("selected", 0);
				intent.putExtra("playlist", mList);
				intent.putExtra("name", projectName);
				intent.putExtra("path", videoPath);
				intent.putExtra("clipList", clipList);				    				
				startActivityForResult(intent, 2);
				playStarted = false;
			}
		}else
			result = super.onOptionsItemSelected(item);
        
        return result;
	}
    
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        
    }
    
    public void initEmpty() {
    }

    @Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();
        
    }

    /**
     * When the player was released while stopped, because surface destruction ran releasePlayer,
     * the flags are reset and the surface is picked again; seekToStart makes the first paused tick
     * show the range length.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		if(mediaPlayer == null){
			playStarted = false;
	        seekToStart = true;
	        
	        // init and setup surface view
	        initSurfaces();
	        
	        String uri=playlist.get(selectedMedia);
	        DebugLog.logInfo("cxs", "uri="+uri);

	        // decide to use which player to play
	        configureSurfaceForPath(uri, false);
		}
	}
    


	/**
	 * The def flag chooses the player type from AbsMediaPlayer.getMediaPlayer. This activity is
	 * registered for every callback before prepareAsync, so the result comes back through
	 * onPrepared and the handler. Volume starts at zero until the play button raises it.
	 */
	protected void openPlayer(boolean def, String uri, SurfaceHolder surfaceHolder) {
    	mediaPlayer = AbsMediaPlayer.getMediaPlayer(def);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        
		mediaPlayer.setFrameGrabMode(0);			
		mediaPlayer.setVolume(0.0f, 0.0f);
    }
    
    /**
     * Initialize surface view for two player modes
     */
    protected void initSurfaces() {
        // The holders keep their callbacks, so they are added only once.
        if (vlcSurface != null) {
            return;
        }

        // VLC surface: creation opens a non-default player, and destruction releases the player
        // only if it is not the default type.
        vlcSurface = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcHolder = vlcSurface.getHolder();
        vlcHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
            	if(vlcSurface.getVisibility() == View.VISIBLE)
            	{            		
            	}
            	// A surface resize re-binds the player to the new holder.
            	mediaPlayer.setDisplay(surfaceholder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            	openPlayer(false, playlist.get(selectedMedia), vlcHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            	DebugLog.logVerbose("emmaplayer", "destroyMediaPlayer\n");
                releasePlayer(false);
            }
        });
        vlcSurface.setOnTouchListener(this);
        
        // Default surface: the same pattern as the VLC one, but it opens and releases the default
        // player type.
        defSurface = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurface.setOnTouchListener(this);
        defHolder = defSurface.getHolder();
        defHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defHolder.addCallback(new SurfaceHolder.Callback() {
                  @Override
                  public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
                  mediaPlayer.setDisplay(surfaceholder);
              }

              @Override
              public void surfaceCreated(SurfaceHolder holder) {
            	openPlayer(true, playlist.get(selectedMedia), defHolder);
              }

              @Override
              public void surfaceDestroyed(SurfaceHolder holder) {
                  releasePlayer(true);
              }
       });      
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Each player callback sends a Message with the player in obj, so the handler can tell the
	 * player type and do its UI work on the UI thread.
	 */
	@Override
	public void onBufferingUpdate(AbsMediaPlayer player, int arg1) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_BUFFERING_UPDATE;
		m.arg1 = arg1;
		handler.sendMessage(m);
	}

	@Override
	public void onCompletion(AbsMediaPlayer player) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_PLAYBACK_COMPLETE;
		handler.sendMessage(m);	
	}

	@Override
	public boolean onError(AbsMediaPlayer player, int arg1, int arg2) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_ERROR;
		m.arg1 = arg1;
		m.arg2 = arg2;
		handler.sendMessage(m);	
		
		// Returning true reports the error as handled; the handler shows a toast and finishes the
		// activity.
		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer player, int arg1, int arg2) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_INFO;
		m.arg1 = arg1;
		m.arg2 = arg2;
		handler.sendMessage(m);	
		
		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer player) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_PLAYBACK_PREPARED;
		// The duration is read here and sent in arg2; the handler takes it only if no duration is
		// known yet.
		int dur = player.getDuration();
		m.arg2 = dur;
		handler.sendMessage(m);		
	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer player, int time, int length) {
		// Only logged; positions come from PlayerTimerTask polling instead.
		DebugLog.logInfo(logTag, "onProgressUpdate time:"+time+" length:"+length);
	}
		
	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer player, int width,
			int height) {
		Message m = new Message();
		m.obj = player;
		m.what = MessageID.MEDIA_VIDEO_CHANGED_LISTENER;
		m.arg1 = width;
		m.arg2 = height;
		handler.sendMessage(m);	
	}
	
	/**
	 * Called from a surface's destroy callback with that surface's player type. It stops the
	 * player's timer but releases the player only when the types match, so destroying the surface
	 * of the other type keeps the current player. E.g. the default surface is destroyed while a
	 * VLC player is open: isDefPlayer returns false, which does not equal true, so the player is
	 * kept.
	 */
	protected void releasePlayer(boolean def) {
		DebugLog.logInfo("TEST","$$$ destroyMediaPlayer");
		if(mediaPlayer != null){
			mediaPlayer.setTimerStop(true);
			if(def == isDefPlayer(mediaPlayer)){
				mediaPlayer.setDisplay(null);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Message codes for the handler's switch; the player events use 0x4001 to 0x4007, and the
	 * storyboard update code only invalidates the seek bar.
	 */
	private static class MessageID{
		
		public static final int MEDIA_PLAYBACK_COMPLETE			= 0x4002;	
		public static final int MEDIA_ERROR						= 0x4003;
		public static final int MEDIA_INFO						= 0x4004;
		public static final int MEDIA_PLAYBACK_PREPARED			= 0x4005;
		public static final int MEDIA_PLAYBACK_TIMER_UPDATE		= 0x4006;
		public static final int MEDIA_VIDEO_CHANGED_LISTENER	= 0x4007;
		public static final int MEDIA_STORYBOARD_UPDATED		= 0x000A;
		public static final int MEDIA_BUFFERING_UPDATE			= 0x4001;
	}
	
    /**
     * Compares exact class names, so a subclass of DefMediaPlayer does not match; isVlcPlayer
     * accepts either of the two VLC classes.
     */
    private static boolean isDefPlayer(Object player) {
		return player.getClass().getName().compareTo(DefMediaPlayer.class.getName()) == 0;
	}
	
	private static boolean isVlcPlayer(Object player) {
		return (player.getClass().getName().compareTo(VlcMediaPlayer.class.getName()) == 0) || (player.getClass().getName().compareTo(VlcMediaPlayerv6.class.getName()) == 0);
	}
    
    protected void readIntentData() {
        Intent intent = getIntent();        
        // read selected media from intent
        String action = intent.getAction();
        // A view intent plays its data string as a one-item playlist; an empty data string returns
        // with playlist still null, so the activity finishes. Otherwise the "selected" and
        // "playlist" extras are used.
        if(action!=null && action.equals(android.content.Intent.ACTION_VIEW)) {
        	String path = intent.getDataString();
        	if (TextUtils.isEmpty(path))
        		return;
        	selectedMedia = 0;
        	playlist = new ArrayList<String>();
        	playlist.add(path);
        } else {
        	selectedMedia = intent.getIntExtra("selected", 0);
        	playlist = intent.getStringArrayListExtra("playlist");
        }
        
        // An empty or missing playlist closes the screen; onCreate then stops.
        if (playlist == null || playlist.size() == 0)
        	finish();
    }   
    
    /**
     * Runs on the Timer thread every 50 ms while the player is playing. Each tick copies the
     * position into currentPosition and seekPosition and ends playback at the range end. The catch
     * keeps an exception from escaping run, which would otherwise cancel the shared Timer.
     */
    private class PlayerTimerTask extends TimerTask {        
    	@Override
        public void run() {
    		DebugLog.logInfo(logTag, "VideoPlayerTimerTask running~");
    		try {
    			if(mediaPlayer != null){
    				if(mediaPlayer.isPlaying()){
    					int time = mediaPlayer.getCurrentPosition();

						if(duration == 0){
							duration = mediaPlayer.getDuration();
						}

    					// A negative position is replaced by trimStart, or by 0 when trimStart is
    					// negative.
    					if (time < 0) {
    		    			if (trimStart >= 0) {
    		    				time = trimStart;
    		    			} else
    		    				time = 0;
    		    		}
    					currentPosition = time;
    					seekPosition = currentPosition;
						
						DebugLog.logInfo(logTag, "VideoPlayerTimerTask time:"+time);
						
						// An unset end defaults to the whole video.
						if(trimEnd <= 0){
							trimEnd = duration;
							DebugLog.logInfo(logTag, "VideoPlayerTimerTask trim_end:"+trimEnd);
						}

						boolean bCompletion = false;
						
						// Ends 50 ms early to fit the polling period; e.g. trimEnd 5000 and time
						// 4960 gives 5010 ≥ 5000, so the player rewinds to trimStart, pauses and
						// the tick is flagged complete.
						if((time + 50) >= trimEnd){
							DebugLog.logInfo(logTag, "VideoPlayerTimerTask reach trim_end:"+trimEnd+" seekto trim_start:"+trimStart);
							mediaPlayer.seekTo(trimStart);
							mediaPlayer.pause();
							bCompletion = true;
						}
						sendProgressMessage(bCompletion);
					}				
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}        
    }
    
    /**
     * The prepared handler starts playback and then sets this flag; the next timer update pauses
     * and rewinds to trimStart, so the screen settles paused at the range start.
     */
    private Boolean pendingPlay = false;
    /**
     * Picks which label the pendingPlay branch shows: the range length when true, otherwise zero.
     */
    private Boolean seekToStart = false;

    private Timer progressTimer = null;
    private PlayerTimerTask timerTask = null;
    
    /**
     * The completion flag is boxed into obj; the handler casts it back to Boolean.
     */
    private void sendProgressMessage(boolean completion) {
    	Message message = new Message();
		message.obj = completion;
		message.what = MessageID.MEDIA_PLAYBACK_TIMER_UPDATE;				
		message.arg1 = currentPosition;
		message.arg2 = duration;
		handler.sendMessage(message);		
    }
    
    /**
     * Keeps one daemon Timer for the activity's life and cancels any earlier task so only one task
     * polls at a time; purge drops cancelled tasks from the Timer's queue.
     */
    private void startProgressTimer()
    {
    	if (progressTimer != null)
    		progressTimer.purge();
    	else
    		progressTimer = new Timer(true);
    	
    	if (timerTask != null)
    	{
    		try {
				timerTask.cancel();
				timerTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	timerTask = new PlayerTimerTask();
    	// First run has no delay, then repeats every 50 ms, the same tolerance the end checks use.
    	progressTimer.schedule(timerTask, 0, 50);
    }
    
    protected void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Playback finished: shows the range length, rewinds to trimStart and empties
                    // the bar.
                    case MessageID.MEDIA_PLAYBACK_COMPLETE: {
		            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
		            touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
	            	if(mediaPlayer != null){
	            		mediaPlayer.seekTo(trimStart);
	            	}
	            	seekBar.setProgress(0.0f);	
	            	seekBar.setTriming(true);
		            break;
		        }
		        case MessageID.MEDIA_PLAYBACK_TIMER_UPDATE: {
		        	// Covers the case where the first timer update comes before the prepared
		        	// message has shown the duration.
		        	if (!durationShown) {
		        		endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
		        		seekBar.setRange(trimStart, trimEnd, duration);
		        		durationShown = true;
		        	}
		        	
					// Progress is the position's fraction of the range; e.g. start 2000, end 6000
					// and position 3000 gives 1000/4000 = 0.25. The guards keep the fraction from
					// going negative or dividing by zero.
					if(currentPosition - trimStart >= 0 && (trimEnd - trimStart) > 0){
						if (!isUserDragging)
							touchTipView.setText(SystemUtility.getTimeMinSecFormt(currentPosition));
						seekBar.setProgress((float)(currentPosition - trimStart) / (float)(trimEnd - trimStart));
					}
					// The timer reached trimEnd, so the bar resets to the start and the play icon
					// returns.
					if ((Boolean)msg.obj)
					{
						seekBar.setTriming(true);
						seekBar.setProgress(0.0f);
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
					}
					
					// First update after preparation: pauses, rewinds to trimStart and puts the
					// bar back in trimming mode.
					if(pendingPlay)
					{
						pendingPlay = false;
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
						if(mediaPlayer != null){
							mediaPlayer.pause();
		            		mediaPlayer.seekTo(trimStart);
		            	}
						
						if (seekToStart) {
							seekToStart = false;
							touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
							if(currentPosition - trimStart >= 0 && (trimEnd - trimStart) > 0){
								seekBar.setProgress((float)(currentPosition - trimStart) / (float)(trimEnd - trimStart));
							}
						}
						else {
							touchTipView.setText(SystemUtility.getTimeMinSecFormt(0));
							seekBar.setProgress(0.0f);
						}	
						
						seekBar.setTriming(true);
					}
		            break;
		        }
		        case MessageID.MEDIA_INFO: {
		        	break;
		        }
		        case MessageID.MEDIA_ERROR: {
		        	// Any player error closes the screen after the toast.
		        	ResourceToastHelper.showWithDuration(getResources().getString(R.string.openvideo_error),-1,Toast.LENGTH_LONG);
		        	finish();
		            break;
		        }
		        // Marks the media ready only for a known player class. The first positive duration
		        // loads the seek bar frames, fills an unset trimEnd and sets the range and labels.
		        case MessageID.MEDIA_PLAYBACK_PREPARED: {
		        	if(isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
		        		isMediaReady = true;
		        	}
                    int d = msg.arg2;
		        	if(duration <= 0 && d > 0) {
		        		seekBar.loadFrames(d, handler);
            			duration = d;
            			if (trimEnd == 0) {
            				trimEnd = duration;
            			}
            			if (!durationShown) {
							endTimeText.setText(SystemUtility.getTimeMinSecFormt(duration));
							durationShown = true;
            			}
						touchTipView.setText(SystemUtility.getTimeMinSecFormt(duration));
						seekBar.setRange(trimStart, trimEnd, duration);
					}
                	
                	// A range already chosen, as after returning from the preview, is resumed at
                	// its start.
                	if (trimStart > 0 && mediaPlayer != null) {
                		mediaPlayer.seekTo(trimStart);
	            	}
                	
                	// Starts playback, then sets pendingPlay so the next timer update pauses at
                	// trimStart.
                	startPlaybackIfReady();
                	
                	pendingPlay = true;
                    seekBar.setTriming(false);
		        	break;
                }
		        case MessageID.MEDIA_BUFFERING_UPDATE: {	
		        	if (isMediaReady) {
		        	}
                    break;
                }
                case MessageID.MEDIA_STORYBOARD_UPDATED:
                {
                	seekBar.invalidate();
                	break;
                }
                // The surface to resize is chosen by the player's type, matching the surface it
                // was opened on.
                case MessageID.MEDIA_VIDEO_CHANGED_LISTENER:
        		{
        			AbsMediaPlayer player = (AbsMediaPlayer)msg.obj;
        			SurfaceView view = isDefPlayer(player) ? defSurface : vlcSurface;
        			applyVideoLayout(player, view, aspectMode);				
        			break;
        		}
                }
            }
        };
    }

   /**
    * Picks the player by extension: .flv, .hlv, .m3u8, .mkv, .rm and .rmvb, compared in lower
    * case, go to the VLC surface and everything else to the default one. E.g. "clip.MKV" gives
    * ".mkv", so VLC is used, and a path with no dot stays on the default player. A true second
    * argument always forces VLC.
    */
   protected void configureSurfaceForPath(String path, boolean b) {
		boolean def = true;
		int pos = path.lastIndexOf('.');        
        if(pos != -1)
        {
        	String ext = path.substring(pos);  
        	ext = ext.toLowerCase();
        	if(ext.compareTo(".flv") == 0 || 
        			ext.compareTo(".hlv") == 0 || 
        			ext.compareTo(".m3u8") == 0 || 
        			ext.compareTo(".mkv") == 0 || 
        			ext.compareTo(".rm") == 0 || 
        			ext.compareTo(".rmvb") == 0)
        		def = false;
        }
        
        if(b) {
        	def = false;
        }
        
        // Making a surface visible is what lets its surfaceCreated callback open the player.
        defSurface.setVisibility(def ? View.VISIBLE : View.GONE);
        vlcSurface.setVisibility(def ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts playback once the player is prepared, unless it already started.
     */
    protected void startPlaybackIfReady() {
    	if (playStarted) {
    		return;
    	}
    	
    	if (isMediaReady && mediaPlayer != null ) {
    		mediaPlayer.start();
    		startProgressTimer();
    		playStarted = true;
    		playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
    	}
    }
    
    /**
     * Fits the surface to the video. The aspect mode sets a target ratio, the screen box is shrunk
     * to that ratio, and then both sides are scaled so the height fits the view's current height.
     * E.g. mode 0 with 1920x1080 video on a 1080x2160 screen: 0.5 < 1.78, so sh = 1080·1080/1920 =
     * 607; with a view 500 px tall, sw = 1080·500/607 = 889 and sh = 500.
     */
    protected void applyVideoLayout(AbsMediaPlayer player, SurfaceView view, int aspectMode) {
		int width = player.getVideoWidth();
		int height = player.getVideoHeight();
		
		if (width > 0 && height > 0){
			
			int w = width;
			int h = height;
			// The surface buffer takes the video's own pixel size; only the view's layout size is
			// scaled.
			view.getHolder().setFixedSize(w, h);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int sw = dm.widthPixels;
			int sh = dm.heightPixels;
			
			int aw = -1, ah = -1, mode = aspectMode;
			switch(mode){
			case 0:
				sh = dm.heightPixels;
				aw = w;
				ah = h;
				break;
			case 1:
				aw = -1;
				ah = -1;
				sh = dm.heightPixels;
				break;
			case 2:
				aw = -1;
				ah = -1;
				sw = w;
				sh = h;
				break;
			case 3:
				aw = 4;
				ah = 3;
				sh = dm.heightPixels;
				break;
			case 4:
				aw = 16;
				ah = 9;
				sh = dm.heightPixels;
				break;
			case 5:
				aw = 16;
				ah = 10;
				sh = dm.heightPixels;
				break;
			default:
				aw = -1;
				ah = -1;
				sh = dm.heightPixels;
				break;
			}
			
			if (aw > 0 && ah > 0){
				// A box wider than the target ratio has its width cut; otherwise its height is
				// cut.
				if ((double)sw / (double)sh > (double)aw / (double)ah) {
					sw = (sh * aw) / ah;
				} else {
					sh = (sw * ah) / aw;
				}
			}

			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// Taken from the view's current bounds, so the view must already be laid out for the
			// height cap to apply.
			int layoutH = view.getBottom() - view.getTop();
			
			
			if (layoutH < sh){
				sw =  (sw * layoutH) / sh;
				sh = layoutH;
			}
			layoutParams.width = sw;
			layoutParams.height = sh;
			view.setLayoutParams(layoutParams);
			view.invalidate();
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;//操作不成功时候，直接返回
        }

        Bundle bundle = null;
        switch (requestCode) {     
            // Request code 1 only logs the returned music path and times.
            case 1:
                if (data != null) {
                    bundle = data.getExtras();
                    if(bundle!=null) {
                         DebugLog.logInfo("cxs", "musicPath="+bundle.getString("path")+"---startTimeString="+bundle.getString("starttime")+"---endTimeString="+bundle.getString("endtime"));
                    }
                }
                break;
            // Back from the preview, which released the player: initSurfaces returns at once since
            // the callbacks are already on the holders, and the surface is picked again so a
            // player is reopened when the surface is created.
            case 2:{
            	initSurfaces();
                String uri=playlist.get(selectedMedia);
                DebugLog.logInfo("cxs", "uri="+uri);
                // decide to use which player to play
                configureSurfaceForPath(uri, false);
            }

                break;
            default:
                break;
        }        
    }
    
    /**
     * Pauses whenever the screen stops; release only happens when a surface is destroyed or the
     * activity is destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mediaPlayer!=null){
        	mediaPlayer.pause();
        	seekBar.setTriming(true);
        }
    }
    
	/**
	 * Set in onCreate; screenWidth sizes the square video area in initViews.
	 */
	public static TrimMultiSelectClipActivity instance = null;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
    public void initViews() {
    	openglLayout = (RelativeLayout) findViewById(R.id.conf_rl_trans_openglview);
    	// Makes the video area a square as wide as the screen.
    	FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(screenWidth, screenWidth);
    	openglLayout.setLayoutParams(lp2);
    	storyBoardView = (StoryBoardViewTrim)findViewById(R.id.choose_storyboard_view);
        nextButton = (TextView) findViewById(R.id.btn_next_editor_choose);
        nextButton.setText(R.string.bt_trim_clip_add);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The add button rejects a range that still covers the whole video and any range
            	// of 100 ms or less; e.g. start 1000 and end 1080 gives 80 ≤ 100, so only a toast
            	// is shown.
            	if ((trimStart == 0)&&((trimEnd==0)||(trimEnd == duration))) {
    				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.video_no_trim_clip_toast),-1,Toast.LENGTH_LONG);
    			} else if ((trimEnd-trimStart)<=100) {
    				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.video_trim_clip_duration_toast),-1,Toast.LENGTH_LONG);
    			} else {
    				//pause playback
    				if(mediaPlayer!=null && mediaPlayer.isPlaying()){
    					mediaPlayer.pause();
    					seekBar.setTriming(true);
    				}
    				
        			// Both checks repeat after trimEnd is defaulted, and the list is capped at 10
        			// clips.
        			if (trimEnd == 0)
        				trimEnd = duration;
        			if (trimStart >= trimEnd) {
        				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.video_trim_clip_duration_toast),-1,Toast.LENGTH_LONG);
        			} else if (clipList.size() >= 10) {
        				ResourceToastHelper.showWithDuration(context.getResources().getString(R.string.video_clip_count_toast),-1,Toast.LENGTH_LONG);
        			} else {

        				MediaClipTrim clip = new MediaClipTrim();
						clip.startTime = trimStart;
						clip.endTime = trimEnd;
						clip.duration = (trimEnd - trimStart);
						
						// The storyboard thumbnail comes from the clip's start time; when
						// extraction fails the clip is added without a bitmap.
						Bitmap bitmap = extractFrame(videoPath, trimStart);
						if(bitmap!=null){
							clip.bitmap = bitmap;
						}						
						clipList.add(clip);
						
						storyBoardView.setData(clipList);		
						// After adding, the range resets to the whole video so the next clip
						// starts fresh; trimEnd here equals duration, which is also passed as the
						// bar's length.
						trimStart = 0;
    					trimEnd = duration;
    					startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
    					endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
    					touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd - trimStart));
    					seekBar.setProgress(0.0f);
                        seekBar.setRange(trimStart, trimEnd, trimEnd);
    					mediaPlayer.seekTo(0);
    					
    					// The tip appears once, after the first clip and only when the preference
    					// allows, delayed by the slider animation time and skipped if the activity
    					// is finishing.
    					if(isFirstClip && (clipList.size()==1) && VideoEditorPrefs.shouldShowPreviewTrimAddDragAxis(context))
    					{
    						int delayInMsecs = getResources().getInteger(R.integer.slider_anim_duration);
    						handler.postDelayed(new Runnable() {
    							@Override
    							public void run() {
    								if(!isFinishing())
    									TipPopup.showTip(context, nextButton,
    												R.string.bt_trim_clip_add_tips,0,0,
    												3);
    	                    	
    							}
    						}, delayInMsecs);
    					}
    					isFirstClip = false;
        			}        			
        		}
            }
        });
        
        storyBoardView.setOnDeleteClipListener(this);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        
        startTimeText = (TextView)findViewById(R.id.tx_trim_1);
        endTimeText = (TextView)findViewById(R.id.tx_trim_2);
  
    	touchTipView = (TextView)findViewById(R.id.tv_touch_tip);
        seekBar = (TrimToolSeekBar)findViewById(R.id.tool_video_seekbar);
    	
        seekBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
		
			@Override
			public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
			   // Maps the bar's fraction into the range; e.g. start 2000, end 6000 and progress
			   // 0.5 gives 2000 + 4000·0.5 = 4000 ms.
			   int seekTo = (int)((trimEnd - trimStart) * progress) + trimStart;
               if (mediaPlayer != null) {
            	   mediaPlayer.seekTo(seekTo);
               }
			}
            @Override
            public void onRangeChanged(TrimToolSeekBar rangeSeekBar, float minValue, float maxValue, int thumbIndex, MotionEvent event) {
				// Thumb values are fractions of the duration. The start thumb is snapped to a
				// nearby key frame through Tools and the end thumb is not, and each side is kept
				// so that trimStart never passes trimEnd. E.g. duration 60000 and minValue 0.25
				// gives 15000 before snapping.
				if (mediaPlayer == null) {
					return;
				}            	
				if (thumbIndex == 0) {
					// With SEEK_EPSILON 0.005 on a 60000 ms video, moves under 300 ms are dropped,
					// and so is the rest of this call, event handling included.
					if(Math.abs(lastMinValue - minValue) < SEEK_EPSILON){
						return;
					}
					DebugLog.logInfo(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar minValueLast:"+lastMinValue+" minValue:"+minValue);
					lastMinValue = minValue;
					
					int _trim_start = (int)(duration * minValue);
					
					trimStart = Tools.getVideoKeyFrameTime(videoPath, _trim_start, Tools.VideoKeyFrameMode.mode_closer);					
					
					if (trimStart > trimEnd) {
						trimEnd = trimStart;
					}
				} else {
					if(Math.abs(lastMaxValue - maxValue) < SEEK_EPSILON){
						return;
					}
					DebugLog.logInfo(null, "TrimMultiSelectClipActivity.initTrim.onSeekBar maxValueLast:"+lastMaxValue+" maxValue:"+maxValue);
					lastMaxValue = maxValue;
		            trimEnd = (int)(duration * maxValue);
		            if (trimEnd < trimStart) {
		                trimEnd = trimStart;
		            }
				}

				// DOWN pauses playback and remembers the thumb, MOVE seeks live to the moving
				// bound, and UP or CANCEL writes the final label and seeks to the bound of the
				// thumb the drag began on.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
						// A thumb index of -1 means the touch missed both thumbs, so the later UP
						// does nothing.
						if (thumbIndex != -1) {
							if (mediaPlayer.isPlaying()) {
								seekBar.setProgress(0.0f);
								mediaPlayer.pause();
								seekBar.setTriming(true);
								playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
							}
							seekThumbIndex = thumbIndex;
							isTrackingSeek = true;
						} else {
							isTrackingSeek = false;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (isTrackingSeek) {
							touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
							if (seekThumbIndex == 0) {
								startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
								mediaPlayer.seekTo(trimStart);
							}
							else if (seekThumbIndex == 1) {
				                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
								mediaPlayer.seekTo(trimEnd);
							}
							onSeekUpdated();
							DebugLog.logInfo("TRIM_DEBUG", "Start mediaplayer play. to get real timestamp after seek");
						}
						break;
					case MotionEvent.ACTION_MOVE:
					    touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
						if (thumbIndex == 0) {
				            startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
							mediaPlayer.seekTo(trimStart);
						}
						else if (thumbIndex == 1) {
			                endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
							mediaPlayer.seekTo(trimEnd);
						}

						// The start is recorded even while the end thumb moves, so the duration
						// dialog opens at the range start.
						seekPosition = trimStart;
						DebugLog.logInfo("TRIM SEEK", "trim_start "+trimStart+",trim_end "+trimEnd);

						break;
				}
            }
        });

        // Initialize range bar progress
        seekBar.setProgress(0.0f);
        
        Button btDurationSlection = (Button)findViewById(R.id.bt_duration_selection);
        btDurationSlection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDurationDialog();
			}
		});
        
        needsLayout = true;
    }
    @SuppressWarnings("unused")
    private final int seekToleranceMs = 50;    
    /**
     * Minimum change, as a fraction of the bar, that counts as a thumb move.
     */
    private final float SEEK_EPSILON = 0.005f;
    /**
     * True only while a drag that began on a thumb is in progress.
     */
    private boolean isTrackingSeek = false;
    private void onSeekUpdated() {
	}
	    
    /**
     * Needs a player and a known duration; playback is paused so the chosen range is applied to a
     * still player.
     */
    private void showDurationDialog() {
    	if (mediaPlayer == null || duration <= 0) {
			return; 
    	}
		
		if(mediaPlayer.isPlaying()){
			seekBar.setProgress( 0.0f );
			mediaPlayer.pause();							
			seekBar.setTriming(true);
			playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
		}
    	
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        
            	// The dialog tags the clicked view with {start, end} in ms. The start is snapped
            	// to a key frame as in a drag; the end is used as given.
            	int[] iVideoRange = (int[])v.getTag();
            	boolean changed = false;
            	
            	if (iVideoRange[0] != trimStart)
            	{
            		trimStart = iVideoRange[0];
                    trimStart = Tools.getVideoKeyFrameTime(videoPath, trimStart, Tools.VideoKeyFrameMode.mode_closer);
            		startTimeText.setText(SystemUtility.getTimeMinSecFormt(trimStart));
            		changed = true;
            	}
            	
            	if (iVideoRange[1] != trimEnd)
            	{
            		trimEnd = iVideoRange[1];
            		endTimeText.setText(SystemUtility.getTimeMinSecFormt(trimEnd));
            		changed = true;
            	}
            	
            	// Only a real change moves the bar, rewinds to the new start and sets the start
            	// thumb as the current one.
            	if (changed) {

                	JSONObject iTextInfo = new JSONObject();
                	touchTipView.setText(SystemUtility.getTimeMinSecFormt(trimEnd-trimStart));
                	seekBar.setRange(trimStart, trimEnd,duration);
                	seekBar.setProgress( 0.0f );
                	mediaPlayer.seekTo(trimStart);
                    onSeekUpdated();
                    seekThumbIndex = 0;
           	                    
            	}
        	}
        };

        // The dialog receives the total length, the last position and the current range to build
        // its choices.
        DialogUtils.showTrimDurationDialog(context, onClickListener,null, duration, seekPosition, trimStart, trimEnd,1);
    }
    
    /**
     * A cancelable dialog with a horizontal bar that starts full; the caller gets it unshown.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog createProgressDialog(Activity activity, String message) {  
        ProgressDialog pdialog = new ProgressDialog(activity);  
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        pdialog.setTitle("提示");  
        pdialog.setMessage(message);  
        pdialog.setIcon(android.R.drawable.ic_menu_upload);  
        pdialog.setIndeterminate(false);  
        pdialog.setProgress(100);  
        pdialog.setCancelable(true); 
        return pdialog;  
    } 

    @Override
    public void onDeleteClip(MediaClipTrim clip) {

    }
    
    @Override
    public void onBackPressed() {
    	// Closing goes through the application's finishActivity instead of the default back
    	// handling.
    	VideoEditorApplication.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The try makes sure super.onDestroy runs even if releasing frames, the player or the
        // timer throws.
        try {

        	if (seekBar != null) {
        		seekBar.releaseFrames();
        	}
        	
            if (mediaPlayer != null) {
            	mediaPlayer.stop();
            	mediaPlayer.release();
            	mediaPlayer = null;
            }
            
            // Cancelling both the task and the Timer ends the daemon polling thread.
            if(timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            
            if(progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
        super.onDestroy();
    }    


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(needsLayout)
		{
			needsLayout = false;
			
			// The storyboard fills the space below the title and above the tool bar, at least 25
			// px; e.g. 1920 − 168 − 600 = 1152 px. The screen height here is the application's
			// value, not this class's.
			int titleH = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
			LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.lb_clip_tools);
			int h = VideoEditorApplication.screenHeight - titleH - bottomLayout.getHeight(); 
			if (h < 25) h = 25;				
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, h);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            storyBoardView.setAllowLayout(true);
			storyBoardView.setLayoutParams(layoutParams);
			storyBoardView.setVisibility(View.VISIBLE);
		}
	}
	

	
	/**
	 * Times are in ms, so they are multiplied by 1000 for getFrameAtTime, which takes
	 * microseconds. Any exception from opening or reading the file returns null, and the caller
	 * then adds the clip without a thumbnail.
	 */
	private Bitmap extractFrame(String videoPath, int time) {
		Bitmap bitmap = null;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);

			// getFrameAtTime expects microseconds
			bitmap = retriever.getFrameAtTime(time * 1000L);
			retriever.release();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
}
