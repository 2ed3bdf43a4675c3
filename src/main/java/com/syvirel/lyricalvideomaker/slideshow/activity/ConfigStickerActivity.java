/*
 * An Android screen where the user places picture stickers over a preview of a video project, sets
 * when each one shows on a timeline, and moves, scales or rotates it. It can also record a
 * sticker's movement over time while playback runs. The project arrives in the launching intent,
 * and any appended clips at its two ends are taken off while editing. A render player and an
 * FxDataManager are built on the first window focus. After that, timeline callbacks and touch
 * callbacks from the overlay change FxStickerEntity objects in the project and post
 * CONFIG_STICKER_DONE, which pushes the project back to the render. Three bound sound services
 * follow the playhead, and finishEditing puts the end clips back and returns the project to
 * EditorActivity.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.event.Event;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.event.EventListener;
import com.syvirel.lyricalvideomaker.util.StringUtils;
import com.syvirel.lyricalvideomaker.file.TextFileUtils;
import com.syvirel.lyricalvideomaker.file.UriPathUtils;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.model.MediaClipEntity;
import com.syvirel.lyricalvideomaker.service.AudioClipService;
import com.syvirel.lyricalvideomaker.service.FxSoundService;
import com.syvirel.lyricalvideomaker.service.VoiceClipService;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.EditableSticker;
import com.syvirel.lyricalvideomaker.tool.FreePuzzleView;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.StickerTimelineView;
import com.syvirel.lyricalvideomaker.ucrop.UCrop;
import com.syvirel.lyricalvideomaker.util.ClipUtil;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;

import hl.productor.fxlib.FxClipType;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Sticker Edit Activity
 * <p/>
 */
public class ConfigStickerActivity extends BaseActivity implements StickerTimelineView.TimelineListener {

    private Toolbar mToolbar;

    private ConfigStickerActivity mSelf;
    /**
     * Clips at the two ends of the clip list whose isAppendClip flag is set. onCreate takes them
     * off so that preview times and sticker times cover only the main clips, and finishEditing
     * adds them back at the front and the end. Each field stays null when the clip at that end is
     * not flagged.
     */
    private MediaClip mTailClip, mHeadClip;

    private boolean mWindowFocused = false;

    private WindowManager mWindowManager;

    private FrameLayout mPreviewContainer;
    private Button mPreviewButton;
    private TextView mLengthText;
    private TextView mSeekText;
    private StickerTimelineView mTimeline;
    private ImageButton mAddButton;
    private ImageButton mDeleteButton;

    private Button mDurationButton;

    private RelativeLayout mGlContainer;
    private FrameLayout mCommonContainer;

    private MediaDatabase mMediaDatabase;


    private Handler mHandler;
    private Handler mUiHandler;

    /**
     * Pixel size of the default display, read in onCreate. The preview container's height is set
     * to screenWidth.
     */
    private static int screenWidth, screenHeight;
    /**
     * Size of the render surface, taken from the editor's intent extras and defaulting to
     * screenWidth for both. It sets the player view's layout and the sticker default size, and
     * syncStickerTransform uses it to rescale stickers saved at another size. The fields are
     * static, so every instance shares the last value written.
     */
    private static int glWidth = 0, glHeight = 0;

    /**
     * Render player and its view. It stays null until initPlayer runs on the first window focus,
     * which is why callbacks that can fire earlier check it first.
     */
    private DisplayConfig mPlayer;
    /**
     * Project length in milliseconds, filled by the runnable that initPlayer posts. seekToMs does
     * nothing while it is 0.
     */
    private int mTotalMs;
    /**
     * Holds the clip timing the player renders. getClipIndexByTime and getMediaClipStartTime map a
     * render time to a clip, and setMediaDatabase is how sticker edits reach the render.
     */
    private FxDataManager mVideoTimeline;

    private final String mTag = "ConfigStickerActivity";

    /**
     * Sound services, each bound on demand. A field stays null until its connection callback runs
     * and is set back to null on unbind, so every use checks for null first.
     */
    private AudioClipService mAudioService = null;
    private VoiceClipService mVoiceService = null;
    private FxSoundService mFxSoundService = null;

    //-----------------------------------------拖动------------------------------------

    int mCurClipIndex = -1;//当前片段索引
    /**
     * True while a movement recording runs. onEditModeChanged sets it and resumes playback, and
     * each mode 1 move then adds a path segment. It is cleared by onCellTransform when the finger
     * is released, or by OPCODE_PLAY_TOGGLE.
     */
    private boolean mIsDragging = false;

    /**
     * Message codes handled by PlaybackHandler. This class sends CONFIG_STICKER_DONE and
     * INIT_THEN_START_PLAYING itself. The same handler is given to the DisplayConfig and
     * FxDataManager constructors, so messages can also come from there.
     */
    private static final int OPCODE_PLAY_TOGGLE = 0;
    private static final int START_PLAYBACK = 3;
    private static final int INIT_THEN_START_PLAYING = 8;
    private static final int UPDATE_TIMELINE = 10;
    private static final int MOVE_SEEK_COMPLETE = 26;
    private static final int CONFIG_STICKER_DONE = 34;

    private float mPrevRenderTime = 0;

    int mLastClipIndex = -1;
    /**
     * Set right after initPlayer returns in onWindowFocusChanged. The INIT_THEN_START_PLAYING
     * message that initPlayer sends is only queued, and it is handled after that return on the
     * same thread, so the flag is already true by then.
     */
    private boolean mCanInit = false;

    //-----------------------------------------------------------------------------------

    //-----------------------------贴图相关---------------------------------------------
    private FreePuzzleView mPuzzleView;//鼠标拖拽
    /**
     * Overlay cell found at the touched time in onSeek. While it is set, onTrimChanged and
     * onTrimFinished copy the sticker's millisecond range into it.
     */
    private EditableSticker mCurToken;//当前的token
    /**
     * The sticker being edited. Most touch and timeline callbacks read it, or look it up by
     * playhead time when it is null. It is null whenever no sticker is selected or found at the
     * playhead.
     */
    private FxStickerEntity mCurSticker;//当前贴图
    private boolean mNextTickVisible = true;

    /**
     * Non-null only while the sticker list is built or showing. The dismiss listener clears it, so
     * the next showStickerPopup inflates a new layout and reloads the downloaded materials.
     */
    private PopupWindow mStickerPopup;
    private List<MusicMaterial> mStickerMaterials;//已下载的贴图素材
    private GridView mStickerGrid;

    /**
     * Time range in seconds for the sticker about to be added. It runs from the playhead for two
     * seconds and is cut at the project's total duration.
     */
    private float mStickerStartTime;
    private float mStickerEndTime;
    private boolean mFromUserAdd = false;//从用户添加的贴图
    /**
     * Segment being added during a movement recording, and the session's segment list. Both are
     * created in onEditModeChanged or the move callbacks and set to null when the session ends.
     */
    private FxMoveDragEntity mDragEntity = null;//拖动贴图
    private List<FxMoveDragEntity> mDragList = null;
    /**
     * Time the recording continues from: the playhead, or the end of the last segment kept from an
     * earlier path.
     */
    private float mDragStartTime;
    /**
     * The sticker's end time before recording started. It is restored when the recorded path ends
     * earlier.
     */
    private float mDragOriginEnd;
    /**
     * Set by every sticker change. While it is set, onBackPressed asks before leaving instead of
     * discarding at once.
     */
    private boolean mDirty = false;
    private boolean mRestarted = false;

    //--------------------------------EditorActivity通讯------------------------------------

    boolean mResumeSeek = false;

    //-----------------------------------------------------------------------------------

    private boolean mIsSaving = false;//正在保存中

    private String mTempDir = StoragePaths.getRootDir() + File.separator + "Temp" + File.separator;//工程文件夹路径
    /**
     * Folder where createStickerUri places cropped user pictures. It is created on first use.
     */
    private String mUserStickerDir = StoragePaths.getRootDir() + File.separator + "UserSticker" + File.separator;//用户自定义贴图保存在这里
    private File mStickerFile;
    private Uri mStickerUri;
    private Uri mPendingCropUri;//裁剪选择的uri
    /**
     * Path of the current crop target. handleCropResult adds the sticker from this path, not from
     * the Uri it receives.
     */
    private String mStickerPath = "";
    float mTotalDuration = 0;
    /**
     * Delay in milliseconds before the sticker list reopens after the material store returns. It
     * is read from resources in onCreate.
     */
    private int mPopupDelay = 0;//延迟弹出

    //EditorActivity传过来的当前浏览时间
    private float mRenderTime = 0;
    /**
     * Clip index passed by the editor. The player's render range is limited to this clip and the
     * one after it, and the decoder is placed inside this clip when the screen first opens.
     */
    private int mClipIndex = 0;

    /**
     * Makes findStickerAt take its first-call path exactly once. That path moves the start time
     * off a sticker's end edge.
     */
    private boolean mFirstRender = true;


    private DrawStickerListener mEventListener = new DrawStickerListener();
    /**
     * Length in milliseconds of the head clip that was taken off. It is added to every position
     * given to the audio and voice services so they keep the full project's clock while the
     * preview starts after the head clip. For example, with a 3000 ms head clip, a playhead at 1.5
     * s is sent as 4500.
     */
    private int mHeadDuration = 0;

    private boolean mPendingStickerTextUpdate = false;

    /**
     * Cropped picture that arrived before the player existed. onWindowFocusChanged adds it 800 ms
     * after restoring the saved stickers, then clears the field.
     */
    private String mPendingStickerPath = null;
    private boolean mNeedRestoreText = true;

    /**
     * On connect, the audio service gets the project's music volume for both channels and the
     * sound list, starts playing and is tied to the player. The field is cleared on disconnect, so
     * the next resume binds the service again.
     */
    private ServiceConnection mAudioConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAudioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAudioService = ((AudioClipService.AudioBinder) service).getService();
            if (mAudioService != null) {
                mAudioService.setVolume(mMediaDatabase.f_music, mMediaDatabase.f_music);
                mAudioService.setSoundClips(mMediaDatabase.getSoundList());
                mAudioService.startPlay();
                mAudioService.setPlayerController(mPlayer);
            }
        }
    };

    /**
     * The voice service is set up the same way as the audio service, and is also placed at the
     * playhead plus the head clip length before it starts.
     */
    private ServiceConnection mVoiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mVoiceService = null;

        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mVoiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (mVoiceService != null) {
                mVoiceService.setVolume(mMediaDatabase.f_music, mMediaDatabase.f_music);
                mVoiceService.setSoundClips(mMediaDatabase.getVoiceList());
                mVoiceService.updatePosition((int) (mPlayer.getCurrentTime() * 1000) + mHeadDuration, mPlayer.isPlaying());
                mVoiceService.startPlay();
                mVoiceService.setTimelineController(mPlayer);
            }
        }
    };

    /**
     * The effect sound service gets the effect clip list, is placed at the playhead in
     * milliseconds when the player exists, starts, and is tied to the render view.
     */
    private ServiceConnection mFxConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFxSoundService = ((FxSoundService.LocalBinder) service).getService();
            if (mFxSoundService != null) {
                mFxSoundService.setClips(mMediaDatabase.getFxSoundEntityList());
                if (mPlayer != null) {
                    mFxSoundService.setTimelinePos((int) (mPlayer.getCurrentTime() * 1000));
                }
                mFxSoundService.startPlay();
                mFxSoundService.setRenderView(mPlayer);
            }
        }
    };

    private int mPendingY = 0;
    private int mPendingX = 0;
    /**
     * True until the first window focus. That focus event builds the player once, and later focus
     * changes skip the setup.
     */
    boolean mNeedLayout = true;
    private boolean mHasSelected;

    float mLastTouchX = 0;
    private ArrayList<FxStickerEntity> mStickerList;
    public static boolean enabled = true;

    /**
     * Position of the player view inside its parent, read after layout in the runnable posted by
     * initPlayer and stored with each new sticker. It is -1 until then.
     */
    float mStickerInitX = -1;
    float mStickerInitY = -1;

    private InputStream mInputStream = null;
    private String mPickedPath = null;

    /**
     * Set when the overlay had no center yet and was centered on FreePuzzleView's static fallback
     * point. The next transform of a newly added token then re-centers it on the sticker's stored
     * position.
     */
    private boolean mNeedInitCenter;

    private String mLastAddedPath = null;

    /**
     * Request code for the drawing board that event 5 opens. Its result carries the drawn
     * picture's path in draw_sticker_path.
     */
    private static final int DRAW_STICKER_ACTIVITY_REQUEST_CODE = 51;
    /**
     * Permission request code whose result only shows a granted or refused toast.
     */
    private static final int REQUEST_CODE_CAMERA = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelf = this;

		/*----get the screen height and width----*/
        final DisplayMetrics dm = new DisplayMetrics();
        // The display size has to be known before initViews, which sizes the preview container
        // from screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_sticker);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Intent intent = getIntent();
        // The project sent by the editor. Views, handlers and event listeners are only set up when
        // it is present.
        mMediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

        if (mMediaDatabase != null) {

            // Both size extras default to screenWidth, which gives a square surface when the
            // editor sends neither.
            glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
            glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
            mRenderTime = intent.getFloatExtra("editorRenderTime", 0);
            mClipIndex = intent.getIntExtra("editorClipIndex", 0);

            ArrayList<MediaClip> items = mMediaDatabase.getClipArray();
            // The tail is checked and removed first, so that index 0 still points at the head clip
            // afterwards.
            mTailClip = items.get(items.size() - 1);
            if (mTailClip.isAppendClip) {
                items.remove(items.size() - 1);
            } else {
                mTailClip = null;
            }

            mHeadClip = items.get(0);
            if (mHeadClip.isAppendClip) {
                items.remove(0);
                // Whenever a head clip is taken off, the editor's render time is dropped and the
                // preview starts at 0.
                mRenderTime = 0;
                mHeadDuration = mHeadClip.duration;
            } else {
                mHeadClip = null;
            }


            // An index past the remaining clips, such as one that pointed at the removed tail, is
            // clamped to the last clip. The time is then set 100 ms before the end, in seconds: a
            // total of 12000 ms gives 11.9.
            if (mClipIndex >= items.size()) {
                mClipIndex = items.size() - 1;
                mRenderTime = (mMediaDatabase.getTotalDuration() - 100) / 1000.0f;
            }
            DebugLog.logDebug("Sticker", "onCreate editorRenderTime:" + mRenderTime + " | editorClipIndex:" + mClipIndex);

            // Keep a copy of the original sticker list
            final Thread t = new Thread() {
                @Override
                public void run() {

                    mStickerList = new ArrayList<>();

                    if (mMediaDatabase != null) {

                        if (mMediaDatabase.getStickerList() != null) {

                            mStickerList.addAll(ClipUtil.copyStickerList(mMediaDatabase.getStickerList()));
                        }
                    }
                }
            };
            // A background thread copies the sticker list as it arrived. finishEditing(false) puts
            // this copy back, which is how discarding undoes all sticker edits.
            t.start();


            // Views come first because the handler and the touch callbacks refer to them. The
            // player itself is built later, on the first window focus.
            initViews();
            initHandler();
            registerEventListeners();

            // Setting the popup delay
            mPopupDelay = getResources().getInteger(R.integer.popup_delay_time);
        }
    }



    /**
     * mUiHandler is handed to the timeline in initPlayer. UPDATE_TIMELINE, the only code it acts
     * on, redraws the timeline.
     */
    private void initHandler() {
        mUiHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case UPDATE_TIMELINE:
                        mTimeline.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initViews() {
        mPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        // The preview container matches the parent's width and is screenWidth tall, so it is
        // square on a full-width layout.
        LinearLayout.LayoutParams previewContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        mPreviewContainer.setLayoutParams(previewContainerParams);
        mPreviewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        mLengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        mSeekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        mTimeline = (StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        mAddButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        mDeleteButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        mGlContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        mCommonContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ViewClickListener clickListener = new ViewClickListener();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getText(R.string.editor_pip));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_cross_white);


        mPreviewContainer.setOnClickListener(clickListener);
        mPreviewButton.setOnClickListener(clickListener);
        mDeleteButton.setOnClickListener(clickListener);
        mAddButton.setOnClickListener(clickListener);
        // Add and delete start disabled. Delete is enabled by the runnable initPlayer posts, and
        // add by the first call to updateDurationUi.
        mAddButton.setEnabled(false);
        mDeleteButton.setEnabled(false);
        // Created here so that early callbacks have a handler. onWindowFocusChanged only creates
        // another one when this is still null.
        mHandler = new PlaybackHandler();
        mTimeline.setOnTimelineListener(this);
        mSeekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        mPuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        // onCellTransformDetailed writes live position, size and rotation into mCurSticker.
        // onCellTransform ends any movement recording and makes the current size and rotation the
        // base for the next gesture. onEditModeChanged starts a recording, and onTapAt switches
        // the selected sticker.
        mPuzzleView.setTouchCallback(new FreePuzzleView.PuzzleTouchListener() {
            @Override
            public void onCellTransformDetailed(int mode, Matrix matrix, float translate_dx, float translate_dy, float scale_sx, float scale_sy, float rotate_degrees,
                                    float[] matrix_value, float centerX, float centerY, float rotationChange, double cosDegree, float sideScale, boolean isDragInSticker) {
                DebugLog.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy + " scale_sx:" + scale_sx
                        + " scale_sy:" + scale_sy + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX + " centerY:" + centerY
                        + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);

                // With nothing selected, the sticker is looked up 10 ms past the playhead. If no
                // sticker is found, the gesture changes nothing.
                if (mCurSticker == null) {
                    mCurSticker = findStickerAt(mPlayer.getCurrentTime() + 0.01f);

                    if (mCurSticker == null) {
                        return;
                    }
                }


                if(mPlayer!=null) {

                    Message message;
                    switch (mode) {
                        case 1: {// 拖动
                            // While recording, each move adds a segment that starts where the
                            // previous one ended and ends at the playhead, holding the new center.
                            // The first segment starts at mDragStartTime. For example, a last
                            // segment ending at 2.0 s and a playhead of 2.3 s add [2.0, 2.3) at
                            // the finger's position. New segments are copied into the sticker's
                            // own list only when that list already has entries.
                            if (mIsDragging) {
                                int size = mDragList.size();
                                if (size == 0) {
                                    mDragEntity = new FxMoveDragEntity(mDragStartTime, mPlayer.getCurrentTime(), centerX, centerY);
                                    mDragList.add(mDragEntity);
                                } else {
                                    float curTime = mPlayer.getCurrentTime();
                                    if (curTime > 0) {
                                        mDragEntity = new FxMoveDragEntity(mDragList.get(--size).endTime, curTime, centerX, centerY);
                                        mDragList.add(mDragEntity);

                                        if (mCurSticker.moveDragList.size() > 0) {
                                            mCurSticker.moveDragList.add(mDragEntity);
                                        }
                                    }
                                }

                            } else {
                                // Outside a recording, a sticker with a path has the segment at
                                // the playhead moved instead. That is the first segment when the
                                // playhead is before the path, the last when it is after the path,
                                // and otherwise every segment spanning the playhead. The scan
                                // depends on the segments being in time order, since it stops at
                                // the first one that starts later.
                                int size = mCurSticker.moveDragList.size();
                                if (size > 0) {
                                    float curTime = mPlayer.getCurrentTime();
                                    FxMoveDragEntity dragEntity = mCurSticker.moveDragList.get(0);

                                    if (curTime <= dragEntity.startTime) {

                                        dragEntity.posX = centerX;
                                        dragEntity.posY = centerY;
                                    } else {

                                        dragEntity = mCurSticker.moveDragList.get(--size);

                                        if (curTime >= dragEntity.endTime) {

                                            dragEntity.posX = centerX;
                                            dragEntity.posY = centerY;
                                        } else {
                                            for (FxMoveDragEntity entity : mCurSticker.moveDragList) {

                                                if (curTime >= entity.startTime && curTime < entity.endTime) {

                                                    entity.posX = centerX;
                                                    entity.posY = centerY;
                                                } else if (entity.startTime > curTime) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The fixed position and all nine matrix values are stored as well,
                            // and CONFIG_STICKER_DONE pushes the change to the render.
                            mCurSticker.stickerPosX = centerX;
                            mCurSticker.stickerPosY = centerY;
                            matrix.getValues(mCurSticker.matrix_value);

                            message = new Message();
                            message.what = CONFIG_STICKER_DONE;
                            mHandler.sendMessage(message);
                            break;
                        }

                        case 3: {// 缩放与旋转
                            // Mode 3 sets the size to the base size times the gesture scale.
                            // onCellTransform later copies the result into the base, so the next
                            // gesture scales from there: a base of 200 with scale 1.5 gives 300.
                            mCurSticker.stickerWidth = mCurSticker.stickerInitWidth * scale_sx;
                            mCurSticker.stickerHeight = mCurSticker.stickerInitHeight * scale_sy;
                            if (mPuzzleView.getTokenList() != null) {
                                EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
                                if (token != null) {
                                    mCurSticker.rotate_init = token.rotation;
                                }
                            }

                            if (mode == 3) {
                                DebugLog.logInfo("Sticker", "rotationChange-1:" + rotationChange);
                                // The signed angle change becomes a positive angle in degrees: -30
                                // becomes 30, and 30 becomes 330.
                                if (rotationChange < 0) {
                                    rotationChange = -rotationChange;
                                } else {
                                    rotationChange = 360 - rotationChange;
                                }

                                DebugLog.logInfo("Sticker", "rotationChange-2:" + rotationChange);
                                mCurSticker.stickerRotation = rotationChange;
                            }

                            DebugLog.logInfo("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + mCurSticker.stickerInitRotation + " curRot:" + mCurSticker.stickerRotation + " changeRot:" + rotate_degrees);
                            matrix.getValues(mCurSticker.matrix_value);
                            mMediaDatabase.updateStickerEntity(mCurSticker);
                            message = new Message();
                            message.what = CONFIG_STICKER_DONE;
                            mHandler.sendMessage(message);
                            break;
                        }
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onCellTransform(int mode, Matrix matrix, float translate_dx, float translate_dy, float scale_sx, float centerX, float centerY, boolean isDragInSticker, boolean force) {

                mDirty = true;
                if (mCurSticker == null) {
                    mCurSticker = findStickerAt(mPlayer.getCurrentTime() + 0.01f);

                    if (mCurSticker == null) {
                        return;
                    }
                }

                // Position is only written for modes other than 3, the scale-and-rotate mode
                // handled above.
                if (mode != 3) {//不是旋转

                    // Ending a recording pauses playback and adds a last segment from the previous
                    // end to the playhead. The sticker's end then becomes the later of that
                    // segment's end and the end it had before recording, and the session's
                    // segments go into the sticker's path.
                    if (mIsDragging) {
                        mIsDragging = false;
                        mTimeline.setIsDragSelect(false);

                        if (mPlayer.isPlaying()) {

                            mPlayer.pausePlayback();
                        }

                        if (mDragList != null && mDragList.size() > 0) {
                            float curTime = mPlayer.getCurrentTime();
                            if (curTime > 0) {
                                mDragEntity = new FxMoveDragEntity(0, curTime, centerX, centerY);
                                mDragEntity.startTime = mDragList.get(mDragList.size() - 1).endTime;
                                // A last segment is stretched to end at least 0.5 s after the
                                // sticker's start. A start of 4.0 s and a playhead of 4.2 s give
                                // an end of 4.5 s.
                                if ((mDragEntity.endTime - mCurSticker.startTime) < 0.5f) {
                                    mDragEntity.endTime = mCurSticker.startTime + 0.5f;//最小0.5秒
                                }
                                mDragList.add(mDragEntity);
                            } else {
                                mDragEntity = mDragList.get(mDragList.size() - 1);
                            }

                            if (mDragEntity.endTime >= mDragOriginEnd) {

                                mCurSticker.endTime = mDragEntity.endTime;
                            } else {

                                mCurSticker.endTime = mDragOriginEnd;
                            }

                            // gVideoEndTime holds the same end in whole milliseconds. The token
                            // ranges set below are taken from the millisecond fields.
                            mCurSticker.gVideoEndTime = (int) (mCurSticker.endTime * 1000);

                            // When the sticker's path is empty, it takes the whole session at
                            // once. When it is not empty, each segment was already copied in
                            // during the moves, so only the last one is added here.
                            if (mCurSticker.moveDragList.size() > 0) {
                                mCurSticker.moveDragList.add(mDragEntity);
                            } else {
                                mCurSticker.moveDragList.addAll(mDragList);
                            }
                        } else {
                            mCurSticker.endTime = mDragOriginEnd;
                            mCurSticker.gVideoEndTime = (int) (mCurSticker.endTime * 1000);
                        }

                        mPuzzleView.invalidate();

                        mDragList = null;
                        mDragEntity = null;

                        // After 100 ms the playhead moves to 1 ms before the new end, so the last
                        // recorded position is shown. The selected token's time range and
                        // transform are then refreshed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float seek_time = mCurSticker.endTime - 0.001f;

                                seekToRenderTime(seek_time);

                                mTimeline.seekToTime((int) (seek_time * 1000), false);
                                mSeekText.setText(SystemUtility.getTimeMinSecFormt((int) (seek_time * 1000)));

                                EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
                                if (token != null) {
                                    token.setTimeRange(mCurSticker.gVideoStartTime, mCurSticker.gVideoEndTime);
                                }

                                syncStickerTransform(false);

                            }
                        }, 100);
                    } else {
                        // This is the same segment update as in the live move callback, so the
                        // release position is also written into the path.
                        int size = mCurSticker.moveDragList.size();
                        if (size > 0) {
                            float curTime = mPlayer.getCurrentTime();
                            FxMoveDragEntity dragEntity = mCurSticker.moveDragList.get(0);

                            if (curTime <= dragEntity.startTime) {

                                dragEntity.posX = centerX;
                                dragEntity.posY = centerY;
                            } else {

                                dragEntity = mCurSticker.moveDragList.get(--size);

                                if (curTime >= dragEntity.endTime) {

                                    dragEntity.posX = centerX;
                                    dragEntity.posY = centerY;
                                } else {
                                    for (FxMoveDragEntity entity : mCurSticker.moveDragList) {
                                        if (curTime >= entity.startTime && curTime < entity.endTime) {

                                            entity.posX = centerX;
                                            entity.posY = centerY;
                                        } else if (entity.startTime > curTime) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    mCurSticker.stickerPosX = centerX;
                    mCurSticker.stickerPosY = centerY;
                    matrix.getValues(mCurSticker.matrix_value);
                    mMediaDatabase.updateStickerEntity(mCurSticker);
                    // The render update is posted here only when isDragInSticker is false.
                    if (!isDragInSticker) {
                        Message message = new Message();
                        message.what = CONFIG_STICKER_DONE;
                        mHandler.sendMessage(message);
                    }
                }

                // The size and rotation reached now become the base that the next mode 3 gesture
                // multiplies.
                mCurSticker.stickerInitWidth = mCurSticker.stickerWidth;
                mCurSticker.stickerInitHeight = mCurSticker.stickerHeight;
                mCurSticker.stickerInitRotation = mCurSticker.stickerRotation;


            }

            @Override
            public void onEditModeChanged(boolean isDragSelect) {
                // Starting a recording keeps only the path segments that begin at or before the
                // playhead and continues from the end of the last one kept. It extends the sticker
                // to 10 ms before the project end, using the same getPlaybackSpeed value that
                // initPlayer takes as the total duration. Playback is then resumed so the finger's
                // movement is recorded against time.
                if (isDragSelect) {

                    if (mCurSticker != null && mPlayer != null && mVideoTimeline != null) {
                        //选中移动贴图
                        mDragList = new ArrayList<FxMoveDragEntity>();
                        mDragStartTime = mPlayer.getCurrentTime();
                        mDragOriginEnd = mCurSticker.endTime;

                        if (mCurSticker.moveDragList.size() > 0) {

                            List<FxMoveDragEntity> tempList = new ArrayList<FxMoveDragEntity>();

                            // Segments are scanned in order. The loop stops at the first segment
                            // that starts after the playhead and also ends after it.
                            for (FxMoveDragEntity entity2 : mCurSticker.moveDragList) {

                                if (entity2.startTime <= mDragStartTime) {

                                    tempList.add(entity2);
                                } else if (entity2.endTime > mDragStartTime) {
                                    break;
                                }
                            }

                            if (tempList.size() > 0) {

                                mDragStartTime = tempList.get(tempList.size() - 1).endTime;
                            } else {

                                // When no segment is kept, the sticker's fixed position is reset
                                // to the selected token's current center.
                                if (mPuzzleView.getTokenList() != null) {

                                    EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
                                    if (token != null) {
                                        PointF pointF = token.getCenter();
                                        mCurSticker.stickerPosX = pointF.x;
                                        mCurSticker.stickerPosY = pointF.y;
                                    }
                                }
                            }
                            mCurSticker.moveDragList = tempList;

                        }

                        mCurSticker.endTime = mVideoTimeline.getFxData().getPlaybackSpeed() - 0.01f;

                        Message message = new Message();
                        message.what = CONFIG_STICKER_DONE;
                        mHandler.sendMessage(message);

                        //同步
                        if (!mPlayer.isPlaying()) {
                            mPlayer.resumePlayback();

                        }

                        mIsDragging = true;

                    }

                }
            }

            @Override
            public void onTouchEnd() {
            }

            @Override
            public void onTap() {
            }

            // A tap picks the token under the finger at the current time in milliseconds. When it
            // belongs to another sticker, that sticker becomes current on the timeline and the
            // overlay, its transform is synced to this surface size, and updateStickerSort changes
            // its place in the sticker order.
            @Override
            public void onTapAt(float x, float y) {
                if (mCurSticker != null && mPlayer != null && mPuzzleView.getTokenList() != null) {
                    float curTime = mPlayer.getCurrentTime();
                    //根据时间获取token
                    EditableSticker token = mPuzzleView.getTokenList().findTouchedCell(1, mCurSticker.id, (int) (curTime * 1000), x, y);
                    if (token != null) {
                        if (mCurSticker.id != token.position) {
                            mCurSticker = mTimeline.findStickerById(token.position);
                            if (mCurSticker != null) {
                                mTimeline.setCurStickerEntity(mCurSticker);
                                mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                                // On the first selection, a sticker saved at another surface size
                                // is synced twice. The first run rescales it and stores the new
                                // size, so the second run with scale 1 only re-centers it.
                                if (!mHasSelected && (mCurSticker.stickerModifyViewWidth != glWidth
                                        || mCurSticker.stickerModifyViewHeight != glHeight)) {
                                    syncStickerTransform(false);
                                }
                                syncStickerTransform(false);
                                mHasSelected = true;
                                mPuzzleView.setIsDrawShow(true);
                                //将当前选中贴图放置在底层
                                mMediaDatabase.updateStickerSort(mCurSticker);
                            }

                        }
                    }
                }
            }

            @Override
            public void onSelectionChanged(boolean isDragSelect) {
                mTimeline.setIsDragSelect(isDragSelect);
            }
        });

        mDurationButton = (Button) findViewById(R.id.bt_duration_selection);
        mDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDurationClick();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button goes through onBackPressed, so unsaved edits get the discard prompt. The
        // tick button returns with the edits kept.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            finishEditing(true);

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (mNextTickVisible) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWindowFocused = false;

        // Records whether playback was running so that onResume can restart it. Rendering and the
        // sound services pause together with the player.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mResumeSeek = true;
            mPlayer.pausePlayback();
            mPlayer.pauseRender();
            pauseServices();
        } else {
            mResumeSeek = false;
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        mRestarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rendering is turned back on here, after onStop turned it off.
        if (mPlayer != null) {
            mPlayer.setRenderEnabled(true);
        }

        if (mResumeSeek) {
            mResumeSeek = false;
            // Playback and sound restart 800 ms later, and only when onPause found the player
            // playing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    mPlayer.resumePlayback();

                    resumeServices();

                    mPreviewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * A service that is already bound is restarted. Otherwise it is bound, and its connection
     * callback starts it once connected.
     */
    private synchronized void resumeServices() {
        if (mAudioService != null) {
            mAudioService.startPlay();
        } else {
            bindAudioService();
        }
        if (mVoiceService != null) {
            mVoiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (mFxSoundService != null) {
            mFxSoundService.startPlay();
        } else {
            bindFxService();
        }
    }

    /**
     * For a video clip, seeks the decoder to the playhead's position inside the clip's trimmed
     * source and shows that frame. Image clips are left alone. For example, a playhead at 5.0 s in
     * a clip that starts at 3.0 s with a trim of 1.5 s gives 3.5 s, sent as 3510 ms.
     */
    private void seekToTime(float time) {
        if (mPlayer == null || mVideoTimeline == null) {
            return;
        }
        int tmp_cur_clip_index = mVideoTimeline.getClipIndexByTime(time);

        ArrayList<MediaClipEntity> clipArray = mVideoTimeline.getFxData().getClipList();

        if (clipArray != null) {

            DebugLog.logInfo("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);

            final MediaClipEntity clipEntity = clipArray.get(tmp_cur_clip_index);

            if (clipEntity.type != FxClipType.Image) {

                final float seekOffset = mPlayer.getCurrentTime() - clipEntity.gVideoClipStartTime + clipEntity.trimStartTime;
                DebugLog.logInfo("ConfigStickerActivity", "prepared===" + mPlayer.getCurrentTime() + "===" + clipEntity.gVideoClipStartTime + "===" + clipEntity.trimStartTime);

                // An offset of 0.1 s or less gets no decoder seek, but the frame is still shown.
                if (seekOffset > 0.1) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.logInfo("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            mPlayer.seekVideo((int) (seekOffset * 1000) + 10);
                        }
                    }, 0);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer != null) {
                            mPlayer.playVideoStatic();
                        }
                    }
                }, 0);
            }

        }
    }

    /**
     * Called while the timeline is scrubbed. It converts the timeline position to project
     * milliseconds, updates the time text and seeks. The player stays marked as seek-moving until
     * the delayed runnable in onSeek clears the mark.
     */
    @Override
    public void onTimelineUpdated(int msec) {

        int mvpMsec = mTimeline.timelineToMsec((float) msec);

        DebugLog.logInfo(mTag, "================>" + mvpMsec);
        mSeekText.setText(SystemUtility.getTimeMinSecFormt(mvpMsec));
        mPlayer.setSeekMoving(true);

        seekToMs(mvpMsec);


        if (mPlayer.getState() != -1) {
            mPlayer.setState(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity selected) {
    }

    /**
     * Touching the timeline pauses playback and every connected sound service, brings back the
     * play button and the overlay, and hides the duration button.
     */
    @Override
    public void onTimelineTouched(StickerTimelineView view) {

        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pausePlayback();
            if (mVoiceService != null) {
                mVoiceService.pausePlay();
            }
            if (mAudioService != null) {
                mAudioService.pausePlay();
            }
            if (mFxSoundService != null) {
                mFxSoundService.pausePlay();
            }
            mPreviewButton.setVisibility(View.VISIBLE);
            mPuzzleView.setVisibility(View.VISIBLE);
        }
        if (mPuzzleView != null) {
            mPuzzleView.setIsDrawShowAll(false);
        }
        mDurationButton.setVisibility(View.GONE);
    }

    /**
     * When trimIn is true, the sticker at the time becomes current, its second fields are
     * refreshed from the millisecond fields, and the playhead snaps 1 ms inside whichever edge is
     * nearer. For example, a sticker from 2.0 s to 6.0 s touched at 5.0 s has a midpoint of 4.0,
     * so the playhead goes to 5.999. Otherwise the sticker under the playhead becomes current.
     */
    @Override
    public void onSeek(boolean trimIn, float time) {
    	DebugLog.logInfo("xxw2", "onTouchTimelineUp:" + trimIn);
        if (mPlayer != null) {
            if (trimIn) {
                mCurSticker = findStickerAt(time);

                if (mCurSticker != null) {
                    mCurSticker.startTime = mCurSticker.gVideoStartTime / 1000f;
                    mCurSticker.endTime = mCurSticker.gVideoEndTime / 1000f;
                    float seek_time = time >= (mCurSticker.startTime + mCurSticker.endTime) / 2 ? mCurSticker.endTime - 0.001f : mCurSticker.startTime + 0.001f;
                    seekToRenderTime(seek_time);
                    mTimeline.seekToTime((int) (seek_time * 1000), false);
                    mSeekText.setText(SystemUtility.getTimeMinSecFormt((int) (seek_time * 1000)));
                    mCurToken = mPuzzleView.getTokenList().findCellAt(1, (int) (time * 1000));

                }

            } else {
                mCurToken = null;
                float curTime = mPlayer.getCurrentTime();
                mCurSticker = mTimeline.findStickerAtSeconds(curTime);
            }

            // The found sticker's cell is selected and its transform synced, the render is
            // updated, and updateStickerSort changes its place in the sticker order.
            if (mCurSticker != null) {
                //设置当前激活的Token
                mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                syncStickerTransform(false);
                mPuzzleView.setIsDrawShow(true);
                Message message = new Message();
                message.what = CONFIG_STICKER_DONE;
                mHandler.sendMessage(message);
                //将当前选中贴图放置在底层
                mMediaDatabase.updateStickerSort(mCurSticker);
            }

            updateDurationUi(mCurSticker);

            // After 200 ms, the sound services are moved to the new playhead plus the head clip
            // length, and the seek-moving mark set during scrubbing is cleared.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //声音处理
                    if (mAudioService != null) {
                        mAudioService.seekAudio2((int) (mPlayer.getCurrentTime() * 1000) + mHeadDuration, mPlayer.isPlaying());
                    }
                    if (mVoiceService != null) {
                        mVoiceService.updatePosition((int) (mPlayer.getCurrentTime() * 1000) + mHeadDuration, mPlayer.isPlaying());
                    }
                    if (mFxSoundService != null) {
                        mFxSoundService.seekAudio((int) (mPlayer.getCurrentTime() * 1000) + mHeadDuration, mPlayer.isPlaying());
                    }
                    mPlayer.setSeekMoving(false);
                }
            }, 200);
        }
    }

    /**
     * The first call selects through the timeline. When the editor's start time sits exactly on
     * that sticker's end, the playhead moves 1 ms forward, or 1 ms back at the project's end, and
     * the sticker is looked up again. Every later call uses the timeline's exclusive lookup at the
     * given time in milliseconds.
     */
    private FxStickerEntity findStickerAt(float curTime) {
        FxStickerEntity tmpSticker;
        DebugLog.logInfo(mTag, "====>findStickerEntityForRenderTime");

        if (mFirstRender) {

            mFirstRender = false;

            tmpSticker = mTimeline.selectStickerAt(true, curTime);
            if (tmpSticker != null) {
                // Auto adjust to correct time location
                if (mRenderTime == tmpSticker.endTime) {
                    if (mRenderTime < mTotalDuration) {
                        mRenderTime += 0.001f;
                        mPlayer.seekTo(mRenderTime);
                        DebugLog.logInfo(mTag, "editorRenderTime=" + mRenderTime);
                        tmpSticker = mTimeline.findStickerAtTime((int) (mRenderTime * 1000));
                    } else {
                        mRenderTime -= 0.001f;
                        DebugLog.logInfo(mTag, "editorRenderTime=" + mRenderTime);
                        mPlayer.seekTo(mRenderTime);
                    }
                }
            }
        } else {
            tmpSticker = mTimeline.findStickerAtTimeExclusive((int) (curTime * 1000));
        }

        return tmpSticker;
    }


    /**
     * While a trim handle moves, the token's range follows the sticker's millisecond fields and
     * the preview seeks to the moving edge. trimIn 0 moves the start and any other value moves the
     * end.
     */
    @Override
    public void onTrimChanged(int trimIn, FxStickerEntity sticker) {
        float seek_time;
        if (trimIn == 0) {
            if (mCurToken != null) {
                mCurToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            mSeekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            seek_time = sticker.gVideoStartTime / 1000f;
            sticker.startTime = seek_time - 1;
        } else {
            if (mCurToken != null) {
                mCurToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            mSeekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            seek_time = sticker.gVideoEndTime / 1000f;
            sticker.endTime = seek_time + 1;
        }

        mHandler.sendEmptyMessage(CONFIG_STICKER_DONE);

        seekToRenderTime(seek_time);
    }

    /**
     * After a trim, the edge is committed. For a start edge inside a video clip, the start is
     * replaced by the decoder's real position mapped onto the project. The token, the timeline and
     * the time text are then moved to the final edge.
     */
    @Override
    public void onTrimFinished(int trimIn, FxStickerEntity sticker) {
        float seek_time;

        if (trimIn == 0) {


            seek_time = sticker.gVideoStartTime / 1000f;
            int tmp_cur_clip_index = seekToRenderTime(seek_time);

            MediaClipEntity item = mVideoTimeline.getClip(tmp_cur_clip_index);

            if (item != null && item.type == FxClipType.Video) {
                int curPlayingTime = MediaPin.getCurPlayingTime();

                DebugLog.logInfo("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + (mPlayer.getCurrentTime() * 1000));

                // The int cast applies after scaling the time difference to milliseconds. For
                // example, a clip start of 3.7 s and a trim of 0.2 s give 3500 ms plus the decoder
                // position.
                int render_time = (int) ((item.gVideoClipStartTime - item.trimStartTime) * 1000) + curPlayingTime;

                DebugLog.logInfo("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);

                // The start is kept 500 ms before the end: a mapped 10200 ms against an end of
                // 10000 becomes 9500. Values of 20 ms or less are set to 0, so 15 becomes 0.
                int offset = 500;

                if (render_time >= sticker.gVideoEndTime) {
                    render_time = sticker.gVideoEndTime - offset;
                }

                if (render_time <= 20) {
                    render_time = 0;
                }


                seek_time = render_time / 1000f;
                seekToRenderTime(seek_time);

                sticker.gVideoStartTime = render_time;
            }

			/*设置当前移动到的贴图时间*/
            if (mCurToken != null) {
                mCurToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.startTime = sticker.gVideoStartTime / 1000f;
            mPuzzleView.getTokenList().selectCellByKey(1, sticker.id);
            seek_time = sticker.startTime;

        } else {

            // A sticker with a movement path cannot end within the last 100 ms of the project: a
            // 20 s project caps its end at 19900 ms.
            if (sticker.moveDragList.size() > 0) {

                if (mVideoTimeline != null
                        && sticker.gVideoEndTime >= (mVideoTimeline.getFxData().getPlaybackSpeed()
                        * 1000 - 100)) {

                    sticker.gVideoEndTime = (int) (mVideoTimeline.getFxData().getPlaybackSpeed() * 1000 - 100);
                }
            }


            if (mCurToken != null) {
                mCurToken.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
            }
            sticker.endTime = sticker.gVideoEndTime / 1000f;
            mPuzzleView.getTokenList().selectCellByKey(1, sticker.id);
            seek_time = sticker.endTime - 0.001f;

            seekToRenderTime(seek_time);
        }
        mTimeline.seekToTime((int) (seek_time * 1000), false);
        mSeekText.setText(SystemUtility.getTimeMinSecFormt((int) (seek_time * 1000)));

        updateDurationUi(sticker);

        EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
        if (token != null) {

            token.setTimeRange(sticker.gVideoStartTime, sticker.gVideoEndTime);
        }
        // Only stickers with a movement path are synced here, because their position depends on
        // the playhead.
        if (sticker.moveDragList.size() > 0) {

            syncStickerTransform(false);
        }

        // After 50 ms, the overlay is drawn only if the playhead in milliseconds falls in the
        // token's range, start included and end excluded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mPlayer != null && token != null) {
                    int cur_time = (int) (mPlayer.getCurrentTime() * 1000);
                    if (cur_time >= token.startTime && cur_time < token.endTime) {

                        mPuzzleView.setIsDrawShow(true);
                    } else {
                        mPuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);


        mDirty = true;
        Message message = new Message();
        message.what = CONFIG_STICKER_DONE;
        mHandler.sendMessage(message);
    }

    /**
     * With unsaved changes, the user is asked whether to discard them. Otherwise the screen closes
     * and the original sticker list is put back.
     */
    @Override
    public void onBackPressed() {

        if (mDirty) {
            showDiscardDialog();
        } else {
            finishEditing(false);
        }

    }

    /**
     * The first click listener finishes with edits kept and the second finishes with them
     * discarded. Any key dismisses the dialog.
     */
    private void showDiscardDialog() {
        DialogUtils.showEditorTipDialog(this, "",
                getString(R.string.discard_all_operations),
                false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(true);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(false);

                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * With force true the edited project is returned. With force false the sticker list copied in
     * onCreate is put back first. In both cases the head and tail clips go back on, the player is
     * released, the services are unbound, and the project is sent to EditorActivity with result
     * code 7, the surface size and the force flag.
     */
    private void finishEditing(boolean force) {
        if (mMediaDatabase != null) {
            if (!force) {
                mMediaDatabase.setStickerList(mStickerList);
            }
            if (mHeadClip != null) {
                mMediaDatabase.getClipArray().add(0, mHeadClip);
            }
            if (mTailClip != null) {
                mMediaDatabase.getClipArray().add(mMediaDatabase.getClipArray().size(), mTailClip);
            }

            if (mPlayer != null) {
                mPlayer.stopVideoStatic();
                mPlayer.release();
            }
            mGlContainer.removeAllViews();

            unbindAllServices();

            Intent intent = new Intent(ConfigStickerActivity.this, EditorActivity.class);
            intent.putExtra("serializableImgData", mMediaDatabase);
            intent.putExtra("glWidthConfig", glWidth);
            intent.putExtra("glHeightConfig", glHeight);
            intent.putExtra("isConfigTextEditor", true);
            intent.putExtra("isConfigStickerEditor", force);
            intent.putExtra("isConfigDrawEditor", true);

            setResult(7, intent);
            finish();
        }
    }

    /**
     * The timeline thumbnails and overlay bitmaps are recycled before the superclass call. The
     * event listeners are removed afterwards.
     */
    @Override
    public void onDestroy() {

        if (mTimeline != null) {
            mTimeline.recycleThumbnails();
        }

        if (mPuzzleView != null) {
            mPuzzleView.recycleBitmaps();
        }

        super.onDestroy();

        unregisterEventListeners();
    }

    /**
     * An existing service is restarted and tied to the current player. Otherwise binding starts,
     * and the connection callback finishes the setup once it arrives.
     */
    private synchronized void bindAudioService() {
        if (mAudioService != null) {
            mAudioService.startPlay();
            mAudioService.setPlayerController(mPlayer);
        } else {
            Intent service = new Intent(mSelf, AudioClipService.class);
            bindService(service, mAudioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (mVoiceService != null) {
            mVoiceService.startPlay();
            mVoiceService.setTimelineController(mPlayer);
        } else {
            Intent service = new Intent(mSelf, VoiceClipService.class);
            bindService(service, mVoiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxService() {
        if (mFxSoundService != null) {
            mFxSoundService.startPlay();
            mFxSoundService.setRenderView(mPlayer);
        } else {
            Intent service = new Intent(this, FxSoundService.class);
            bindService(service, mFxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops playback, unbinds and clears the field, so the next bind starts a new connection.
     * Exceptions during this are printed and not passed on.
     */
    private synchronized void unbindAudioService() {
        try {
            if (mAudioService != null) {
                mAudioService.stopPlay();
                unbindService(mAudioConnection);
                mAudioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (mVoiceService != null) {
                mVoiceService.stopPlay();
                unbindService(mVoiceConnection);
                mVoiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindFxService() {
        try {
            if (mFxSoundService != null) {
                mFxSoundService.stopPlay();
                unbindService(mFxConnection);
                mFxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the three sound services in a fixed order. Any service already connected is restarted
     * instead of bound again.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxService();
    }

    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxService();
    }

    /**
     * Pauses whichever sound services are connected, and leaves them bound.
     */
    private synchronized void pauseServices() {
        if (mAudioService != null) {
            mAudioService.pausePlay();
        }
        if (mVoiceService != null) {
            mVoiceService.pausePlay();
        }
        if (mFxSoundService != null) {
            mFxSoundService.pausePlay();
        }
    }

    /**
     * Seeks only while paused and once the total is known. A time equal to the total moves back 1
     * ms so it stays inside the project. For a video clip the decoder goes to the trim start plus
     * the time into the clip: 7.5 s into a project where the clip starts at 6.0 s with a 2.0 s
     * trim gives 3500 ms.
     */
    private void seekToMs(int msec) {
        if (!mPlayer.isPlaying() && mTotalMs != 0) {
            if (msec == mTotalMs) {
                msec = msec - 1;
            }
            float seek_time = msec / 1000f;
            mPlayer.seekTo(seek_time);
            ArrayList<MediaClipEntity> clipArray = mVideoTimeline.getFxData().getClipList();
            if (clipArray != null) {
                int curIndex = mVideoTimeline.getClipIndexByTime(seek_time);
                MediaClipEntity item = clipArray.get(curIndex);
                if (item.type == FxClipType.Video) {
                    float clipPlayedTime = seek_time - item.gVideoClipStartTime;
                    float SeekTime = item.trimStartTime + clipPlayedTime;

                    if (SeekTime >= 0) {
                        mPlayer.seekVideo((int) (SeekTime * 1000));
                    }
                }
            }
        }

    }

    /**
     * update the adjustment button
     */
    private void updateDurationUi(FxStickerEntity selected) {
        // The duration button shows only while a sticker is selected. The first call also enables
        // the add button, which initViews left disabled.
        if (selected != null) {
            mDurationButton.setVisibility(View.VISIBLE);
            refreshDurationButton();
        } else {
            mDurationButton.setVisibility(View.GONE);
        }
        if (!mAddButton.isEnabled()) {
            mAddButton.setEnabled(true);
        }
    }

    /**
     * Runs on the main thread, where the activity created it. Every message is ignored until both
     * the player and the timeline manager exist.
     */
    private class PlaybackHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            if (mPlayer == null || mVideoTimeline == null) {
                return;
            }

            switch (msg.what) {
                case MOVE_SEEK_COMPLETE:
                    msg.getData().getBoolean("state");

                    // Re-seeks the video decoder to the player's current time.
                    seekToTime(mPlayer.getCurrentTime());

                    break;
                // Resets playback to the start. A running recording is closed with the sticker
                // lasting until 10 ms before the project end, and the sounds are rewound to 0. The
                // sticker at time 0 then becomes current, with its cell selected and synced, or
                // the overlay is hidden when there is none.
                case OPCODE_PLAY_TOGGLE:

                    if (mIsDragging) {
                        mIsDragging = false;
                        mPuzzleView.setVisibility(View.GONE);
                        // An empty sticker path takes the whole recorded session.
                        if (mCurSticker.moveDragList.size() == 0) {

                            mCurSticker.moveDragList.addAll(mDragList);
                        }


                        mCurSticker.endTime = mVideoTimeline.getFxData().getPlaybackSpeed() - 0.01f;
                        mCurSticker.gVideoEndTime = (int) (mCurSticker.endTime * 1000);

                        mPuzzleView.exitSelectionMode();

                        EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
                        if (token != null) {
                            token.setTimeRange(mCurSticker.gVideoStartTime, mCurSticker.gVideoEndTime);
                        }

                        ResourceToastHelper.showResId(R.string.move_drag_video_play_stop);

                        mDragList = null;
                        mDragEntity = null;

                    }

                    if (mAudioService != null) {
                        mAudioService.seekAudio2(0, false);
                    }
                    if (mVoiceService != null) {
                        mVoiceService.updatePosition(0, false);
                    }

                    if (mFxSoundService != null) {
                        mFxSoundService.seekAudio(0, false);
                    }

                    mPlayer.resetPlayState();
                    mPuzzleView.setVisibility(View.VISIBLE);

                    mCurSticker = mTimeline.findStickerAtTime(0);
                    if (mCurSticker != null) {
                        //设置当前激活的Token
                        mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                        syncStickerTransform(true);
                        mPuzzleView.setIsDrawShow(true);

                    } else {

                        mPuzzleView.setIsDrawShowAll(false);
                    }

                    mTimeline.isPlaying = false;

                    mTimeline.setCurStickerEntity(mCurSticker);
                    updateDurationUi(mCurSticker);

                    break;

                case START_PLAYBACK:

                    // Progress tick carrying cur_time and total_time in seconds. A tick 1 ms short
                    // of the total snaps to the total, so 9.999 s of a 10 s project shows 10000
                    // ms. The sound services follow the timeline's own millisecond position plus
                    // the head clip length.
                    Bundle bbundle = msg.getData();
                    float curTime = bbundle.getFloat("cur_time");
                    float totalTime = bbundle.getFloat("total_time");


                    int cur_time_ms = (int) (curTime * 1000);
                    int total_time_ms = (int) (totalTime * 1000);

                    if (cur_time_ms == total_time_ms - 1) {

                        cur_time_ms = total_time_ms;
                    }

                    int text_time_ms = mTimeline.getMsecForTimeline();

                    if (mAudioService != null) {
                        mAudioService.setTimelinePosition(mHeadDuration + text_time_ms);
                        mAudioService.setVideoTimeline(mVideoTimeline, mHeadDuration + cur_time_ms);
                    }

                    if (mVoiceService != null) {
                        mVoiceService.setTimelinePosition(mHeadDuration + text_time_ms);
                    }

                    if (mFxSoundService != null) {
                        mFxSoundService.setTimelinePos(text_time_ms + mHeadDuration);
                    }

                    mSeekText.setText("" + SystemUtility.getTimeMinSecFormt(cur_time_ms));

                    DebugLog.logInfo(mTag, "================>" + curTime + "--->" + cur_time_ms);

                    // A tick at 0 while paused stops all sounds. In both states it rewinds the
                    // timeline and text, and shows the play button only when paused.
                    if (curTime == 0) {

                        if (!mPlayer.isPlaying()) {
                            if (mVoiceService != null) {
                                mVoiceService.stopPlay();
                            }
                            if (mAudioService != null) {
                                mAudioService.stopPlay();
                            }

                            if (mFxSoundService != null) {
                                mFxSoundService.stopPlay();
                            }
                        }

                        mTimeline.seekToTime(0, false);

                        mSeekText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (mPlayer.isPlaying()) {
                            mPreviewButton.setVisibility(View.GONE);
                        } else {
                            mPreviewButton.setVisibility(View.VISIBLE);
                        }
                        seekToTime(curTime);
                    } else {
                        if (mPlayer.isPlaying()) {

                            // While recording, the sticker's millisecond end is set to the
                            // playhead once the playhead comes within 250 ms of it. An end of 5000
                            // with a playhead of 4.8 s sets the end to 4800.
                            if (mIsDragging && mCurSticker != null) {

                                if (((curTime + 0.25f) * 1000) > mCurSticker.gVideoEndTime) {

                                    mCurSticker.gVideoEndTime = (int) (curTime * 1000);
                                }
                            }
                            mTimeline.seekToTime(cur_time_ms, false);

                            mSeekText.setText("" + SystemUtility.getTimeMinSecFormt(cur_time_ms));

                        }
                    }


                    // When a tick lands in a new clip, going from video to image stops the static
                    // video and resets the transition, and going from image to image only resets
                    // it. Other pairs and out-of-range indexes change nothing, and the new index
                    // is stored whenever the clip list exists.
                    int msec = Integer.valueOf(mVideoTimeline.getClipIndexByTime(curTime));

                    if (mCurClipIndex != msec) {
                        ArrayList<MediaClipEntity> clipArray = mVideoTimeline.getFxData().getClipList();
                        if (clipArray != null) {
                            if (mCurClipIndex >= 0 && (clipArray.size() - 1) >= mCurClipIndex) {
                                if (msec >= 0 && (clipArray.size() - 1) >= msec) {
                                    MediaClipEntity item1 = clipArray.get(mCurClipIndex);
                                    MediaClipEntity item2 = clipArray.get(msec);

                                    //转场只在图像上处理，视频上不处理
                                    if (item1.type == FxClipType.Video && item2.type == FxClipType.Image) {
                                        mPlayer.stopVideoStatic();
                                        mPlayer.resetTransition();
                                    } else if (item1.type == FxClipType.Image && item2.type == FxClipType.Image) {
                                        mPlayer.resetTransition();
                                    }
                                }
                            }
                            mCurClipIndex = msec;
                        }
                    }

                    break;

                case INIT_THEN_START_PLAYING:

                    // Loads the project into the timeline manager and sets player state 1. Before
                    // the first window focus finishes setup, the message is ignored.
                    if (mCanInit) {
                        mVideoTimeline.setMediaDatabase(mMediaDatabase);
                        mVideoTimeline.resetData(true, 0);

                        mPlayer.setState(1);
                    }

                    break;

                case CONFIG_STICKER_DONE:

                    // Pushes the project to the timeline manager so the render shows the sticker
                    // changes. The push is skipped while one is already running.
                    if (!mIsSaving && mVideoTimeline != null) {

                        mIsSaving = true;

                        mVideoTimeline.setMediaDatabase(mMediaDatabase);

                        mIsSaving = false;
                    }
                    break;

                default:
                    break;
            }

        }// End of message handling

    }

    private void refreshDurationButton() {
    }

    /**
     * Builds the player from scratch: any old view is removed and released, the effect engine is
     * given the surface size, and the player view is added to mGlContainer with the overlay
     * container sized to match. The player then starts at the editor's time with its render range
     * limited to mClipIndex, the timeline manager is created and the project is loaded.
     */
    private void initPlayer() {

        if (null != mPlayer) {
            mGlContainer.removeView(mPlayer.getView());
            mPlayer.release();
            mPlayer = null;
        }

        FxManager.init();

        // Clearing the manager makes the setup branch below run on every call.
        mVideoTimeline = null;
        mPlayer = new DisplayConfig(this, mHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
        mPlayer.getView().setLayoutParams(params);

        FxManager.setScreenSize(glWidth, glHeight);

        mPlayer.getView().setVisibility(View.VISIBLE);


        if (null != mGlContainer) {
            mGlContainer.removeAllViews();
            mGlContainer.addView(mPlayer.getView());
            mGlContainer.setVisibility(View.VISIBLE);
            mPuzzleView.setVisibility(View.VISIBLE);

            // The overlay container is sized like the render surface and centered in its parent.
            mCommonContainer.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
            DebugLog.logInfo("StickerActivity", "StickerActivity: 1:" + mCommonContainer.getWidth() + "-" + mCommonContainer.getHeight());
            DebugLog.logInfo("StickerActivity", "StickerActivity: 2:" + mGlContainer.getWidth() + "-" + mGlContainer.getHeight());
            DebugLog.logInfo("StickerActivity", "StickerActivity: 3:" + mPuzzleView.getWidth() + "-" + mPuzzleView.getHeight());
            DebugLog.logInfo("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);


            if (mVideoTimeline == null) {

                mPlayer.seekTo(mRenderTime);
                mPlayer.setRenderRange(mClipIndex, mClipIndex + 1);

                mVideoTimeline = new FxDataManager(this, mPlayer, mHandler);

                Message msg = new Message();
                msg.what = INIT_THEN_START_PLAYING;
                mHandler.sendMessage(msg);

                // Queued after INIT_THEN_START_PLAYING on the same handler, so it runs once the
                // project is loaded. It then reads the total duration, loads the timeline, enables
                // delete and records the player view's position.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (mVideoTimeline.getFxData() != null) {

                            mTotalDuration = mVideoTimeline.getFxData().getPlaybackSpeed();
                            mTotalMs = (int) (mTotalDuration * 1000);
                            mTimeline.loadDatabase(mMediaDatabase, mTotalMs);
                            mTimeline.setMEventHandler(mUiHandler);
                            mLengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (mTotalDuration * 1000)));

                            DebugLog.logInfo("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + mTotalDuration);
                        }

                        mDeleteButton.setEnabled(true);

                        mStickerInitX = mPlayer.getView().getX();
                        mStickerInitY = mPlayer.getView().getY();

                    }
                });


            }

        }

    }

    /**
     * Only the first focus event builds the player and queues the restore. The posted runnable
     * places the decoder and timeline at the editor's time, rebuilds the saved stickers, and adds
     * any picture cropped before the player existed 800 ms later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWindowFocused = true;
        if (mNeedLayout) {
            mNeedLayout = false;
            initPlayer();
            mCanInit = true;
            if (null == mHandler)
                mHandler = new PlaybackHandler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaDatabase != null) {
                        MediaClip item = mMediaDatabase.getClip(mClipIndex);
                        if (item != null) {
                            // clip index start from zero
                            if (item.mediaType == VideoEditData.VIDEO_TYPE) {
                                // The decoder position is the trim start plus the time into the
                                // clip. An editor time of 4.2 s in a clip that starts at 3.0 s
                                // with a 500 ms trim gives 1700 ms.
                                float previousEndTime = mVideoTimeline.getMediaClipStartTime(mClipIndex);
                                mPlayer.seekVideo(item.getTrimStartTime() + (int) ((mRenderTime - previousEndTime) * 1000));
                            }
                        }
                        mTimeline.seekToTime((int) (mRenderTime * 1000), false);
                        mSeekText.setText(SystemUtility.getTimeMinSecFormt((int) (mRenderTime * 1000)));

                        // NOTE Restore the sticker when start up Config Sticker
                        // Activity
                        restoreStickers();

                        if (mPendingStickerPath != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addSticker(0, "UserAddSticker", mPendingStickerPath, 0);
                                    mFromUserAdd = true;
                                    mLastAddedPath = mPendingStickerPath;
                                    mPendingStickerPath = null;
                                }
                            }, 800);
                        }
                    }
                }
            });

        }
    }

    /**
     * Player seek to the time
     *
     * @param cur_time
     */
    private int seekToRenderTime(float cur_time) {
        // Seeks the player, and for a video clip also the decoder, to the given time in seconds.
        // It returns the clip index at that time, or 0 when there is no player.
        int tmp_cur_clip_index = 0;

        if (mPlayer == null) {
            return tmp_cur_clip_index;
        }
        MediaClip item;

        mPlayer.seekTo(cur_time);
        tmp_cur_clip_index = mVideoTimeline.getClipIndexByTime(cur_time);

        item = mMediaDatabase.getClip(tmp_cur_clip_index);
        if (item != null) {
            // clip index start from zero
            if (item.mediaType == VideoEditData.VIDEO_TYPE) {
                float previousEndTime = mVideoTimeline.getMediaClipStartTime(tmp_cur_clip_index);
                mPlayer.seekVideo(item.getTrimStartTime() + (int) ((cur_time - previousEndTime) * 1000));
            }
        }

        return tmp_cur_clip_index;
    }

    /**
     * The new sticker runs two seconds from the playhead, cut at the project total. A range under
     * 0.5 s is refused with a toast: with a total of 10 s and a playhead at 9.7 s, the range 9.7
     * to 10.0 lasts 0.3 s and is refused.
     */
    private void addSticker(int type, String name, String path,int borderWidth) {

        if (mPlayer != null && mMediaDatabase != null) {

            mStickerStartTime = mPlayer.getCurrentTime();
            if (mTotalDuration == 0) {
                mTotalDuration = mMediaDatabase.getTotalDuration();
            }
            if (mTotalDuration <= 2.f) {
                mStickerEndTime = mTotalDuration;
            } else {
                mStickerEndTime = mStickerStartTime + 2.f;
                if (mStickerEndTime > mTotalDuration) {
                    mStickerEndTime = mTotalDuration;
                }
            }

            DebugLog.logInfo("FreeCell", " stickerStartTime=" + mStickerStartTime + " | stickerEndTime=" + mStickerEndTime);

            if ((mStickerEndTime - mStickerStartTime) < 0.5f) {
                ResourceToastHelper.showResId(R.string.timeline_not_space);
            } else {
                // The first sticker of the project creates the overlay's token list.
                if (mMediaDatabase.getStickerList().size() == 0) {

                    mPuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
                }

                // When the overlay has no center yet, it is centered on FreePuzzleView's static
                // fallback point. The new token's first transform then moves it to the sticker's
                // stored position.
                if (mPuzzleView.centerX == 0 && mPuzzleView.centerY == 0) {
                    DebugLog.logDebug("xxw2", "addStickerMethod centerX:" + mPuzzleView.centerX + "  | centerY:" + mPuzzleView.centerY);
                    DebugLog.logDebug("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                    mPuzzleView.centerCellAt(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                    mNeedInitCenter = true;
                }

                createStickerEntity(type, name, path,borderWidth);
            }
        }
    }

    // added sticker
    private boolean createStickerEntity(int type, String name, String path, int borderWidth) {
        // Refuses a request with no positive type and no path. Without a given width, the token's
        // base width is 128 px scaled by the surface width over 720, and grows for pictures wider
        // than 200 px. The height keeps the picture's aspect: a 400x300 picture on a 720 surface
        // gives 256 by 192.
        if (type <= 0 && path == null) {
            return false;
        }

        mCurSticker = null;

        mPuzzleView.setVisibility(View.VISIBLE);
        mPuzzleView.setIsDrawShow(true);
        int[] border = new int[4];

        border[0] = 0;
        border[1] = 0;

        if (borderWidth > 0) {
            border[2] = borderWidth;
            border[3] = border[2];
        } else {
            float widthPb = 1f;
            float heightPb = 1f;
            if (path != null) {
                int[] bSize = BitmapRotator.getImageSize(path);
                //按照原图按照视频比例放大缩小
                widthPb = bSize[0] / 200.f;
                if (widthPb < 1.f) {
                    widthPb = 1.f;
                }
                heightPb = (bSize[1] * 1.f) / bSize[0];
            }


            border[2] = (int) (widthPb * 128 * (glWidth) / 720.f);
            border[3] = (int) (heightPb * border[2]);
        }

        EditableSticker token = mPuzzleView.addTextCell("s", border, 1);

        RectF curRect = token.getBounds();
        float width = curRect.right - curRect.left;
        float height = curRect.bottom - curRect.top;

        // The sticker is stored centered on the surface with the token's bounding size. A null
        // result leaves nothing to set up.
        mCurSticker = mMediaDatabase.addSticker(path, type, name, mStickerStartTime, mStickerEndTime, glWidth / 2, glHeight / 2, width, height, 0, border, mStickerInitX, mStickerInitY, glWidth, glHeight);

        if (mCurSticker == null) {
            return false;
        }

        mPuzzleView.setTextListener(new FreePuzzleView.PuzzleTokenSelectListener() {
            @Override
            public void onCellEvent(EditableSticker curToken) {
                onTokenEvent(curToken);
            }
        });

        mPuzzleView.invalidate();
        mTimeline.isPlaying = false;

        // The token and sticker get the same millisecond range. The token also takes the sticker
        // id as its position, which is how onTapAt maps tokens back to stickers.
        mCurSticker.gVideoStartTime = (int) (mStickerStartTime * 1000);
        mCurSticker.gVideoEndTime = (int) (mStickerEndTime * 1000);
        token.setTimeRange(mCurSticker.gVideoStartTime, mCurSticker.gVideoEndTime);
        token.setPosition(mCurSticker.id);
        // Each transform of the token copies its matrix and center into the current sticker and
        // pushes the change to the render. While the project has at most one sticker, software
        // rendering is forced.
        token.setTransformListener(new EditableSticker.TransformListener() {
            @Override
            public void onTransform(float[] matrixValues, Matrix matrix) {

                if (mCurSticker != null) {

                    mDirty = true;
                    mCurSticker.change_x = 0;
                    mCurSticker.change_y = 0;

                    if (mNeedInitCenter) {

                        // The first transform after a fallback centering moves the cell onto the
                        // sticker's stored position. Both coordinates are cut to whole pixels
                        // first.
                        if ((int) token.getCenter().y != mCurSticker.stickerPosY) {

                            mNeedInitCenter = false;
                            DebugLog.logDebug("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | stickerPosY:"+mCurSticker.stickerPosY);
                            mPuzzleView.centerCellAt((float) (int) mCurSticker.stickerPosX, (float) (int) mCurSticker.stickerPosY);
                        }
                    }

                    token.getMatrix().getValues(mCurSticker.matrix_value);
                    PointF pointF = token.getCenter();
                    mCurSticker.stickerPosX = pointF.x;
                    mCurSticker.stickerPosY = pointF.y;

                    if (mMediaDatabase.getStickerList().size() <= 1) {
                        FxConfig.forceSoftwareRender = true;
                    }

                    Message message = new Message();
                    message.what = CONFIG_STICKER_DONE;
                    mHandler.sendMessage(message);
                }
            }
        });


        // When the timeline cannot place the sticker, a no-space toast is shown, but the sticker
        // stays in the project.
        if (mTimeline.requestStickerSpace(mCurSticker)) {
            updateDurationUi(mCurSticker);
        } else {
            ResourceToastHelper.showResId(R.string.timeline_not_space);
        }

        return true;
    }

    /**
     * Builds one overlay token per saved sticker, carrying its border size, its time range in
     * milliseconds, its id, any starting rotation and its saved matrix. It then selects the
     * sticker at the playhead and syncs its transform after 50 ms.
     */
    private void restoreStickers() {

        if (mPuzzleView.centerX == 0 && mPuzzleView.centerY == 0) {
            DebugLog.logDebug("xxw2", "initStickerFreePuzzleView centerX:" + mPuzzleView.centerX + "  | centerY:" + mPuzzleView.centerY);
            DebugLog.logDebug("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            mPuzzleView.centerCellAt(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            mNeedInitCenter = true;
        }

        // Any saved sticker turns on software rendering before its tokens are built.
        if (mMediaDatabase.getStickerList().size() > 0) {
            FxConfig.forceSoftwareRender = true;
            mPuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");

            EditableSticker token;

            for (FxStickerEntity sticker : mMediaDatabase.getStickerList()) {

                if (sticker.border[0] != 0 || sticker.border[1] != 0) {
                    sticker.border[0] = 0;
                    sticker.border[1] = 0;
                    sticker.border[2] -= sticker.border[0];
                    sticker.border[3] -= sticker.border[1];
                }

                token = mPuzzleView.addTextCell("s", sticker.border, 1);

                mPuzzleView.setTextListener(new FreePuzzleView.PuzzleTokenSelectListener() {
                    @Override
                    public void onCellEvent(EditableSticker curToken) {
                        onTokenEvent(curToken);
                    }
                });

                token.setTimeRange((int) (sticker.startTime * 1000), (int) (sticker.endTime * 1000));

                // Restored tokens get a transform listener that takes no action. Their changes
                // reach the sticker through the overlay's touch callbacks instead.
                token.setTransformListener(new EditableSticker.TransformListener() {
                    @Override
                    public void onTransform(float[] matrixValues, Matrix matrix) {
                    }
                });

                mPuzzleView.setResetLayout(false);

                mPuzzleView.setBorder(sticker.border);

                token.setHideBorder(false);
                token.setPosition(sticker.id);

                if (sticker.rotate_init != 0f) {

                    token.rotation = sticker.rotate_init;
                    token.active = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(sticker.matrix_value);
                token.setMatrix(matrix);
            }


            mCurSticker = findStickerAt(mPlayer.getCurrentTime());
            if (mCurSticker != null) {
                //设置当前激活的Token
                mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                // Runs on the handler after 50 ms. A sticker saved at another surface size is
                // synced twice, first to rescale it and then to re-center it at scale 1.
                mHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {

                        mPuzzleView.setVisibility(View.VISIBLE);
                        mPuzzleView.setIsDrawShow(true);
                        if (mCurSticker.stickerModifyViewWidth != glWidth
                                || mCurSticker.stickerModifyViewHeight != glHeight) {
                            syncStickerTransform(false);
                        }
                        syncStickerTransform(false);

                    }

                }, 50);

            }

        }
        updateDurationUi(mCurSticker);
    }


    /**
     * Maps positions saved at another surface size onto this one. The scale is the smaller of
     * glWidth over the saved width and glHeight over the saved height, with a saved size of 0
     * meaning the current size. Saved at 1080x1080 and shown at 720x720, the scale is about 0.667
     * and a center of (540, 540) moves to (360, 360). Moving stickers visible at the playhead are
     * re-centered first, then the current one is re-centered and rescaled.
     */
    private void syncStickerTransform(boolean backToNormal) {

        EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
        if (token == null || mCurSticker == null) {
            return;
        }

        float sticker_w = mCurSticker.stickerModifyViewWidth == 0 ? glWidth : mCurSticker.stickerModifyViewWidth;
        float sticker_h = mCurSticker.stickerModifyViewHeight == 0 ? glHeight : mCurSticker.stickerModifyViewHeight;

        float scaleX = (glWidth) / sticker_w;
        float scaleY = (glHeight) / sticker_h;
        float scale = Math.min(scaleX, scaleY);

        boolean applied;
        float nvx;
        float nvy;

        float renderTime = mPlayer.getCurrentTime();

        //同步处理所有
        for (FxStickerEntity stickerEntity : mMediaDatabase.getStickerList()) {

            if (stickerEntity.id == mCurSticker.id) {

                continue;
            }

            // Only other stickers with a movement path are re-centered, and only while the
            // playhead is inside their range. Their cell is selected before it is moved.
            if (stickerEntity.moveDragList.size() != 0) {//只对拖动镜头

                if (renderTime >= stickerEntity.startTime && renderTime < stickerEntity.endTime) {

                    mPuzzleView.getTokenList().selectCellByKey(1, stickerEntity.id);
                } else {

                    continue;
                }

                float ex = stickerEntity.stickerPosX;
                float ey = stickerEntity.stickerPosY;
                if (stickerEntity.moveDragList.size() > 0) {

                    FxMoveDragEntity moveDragEntity = findMoveDragEntity(stickerEntity, renderTime);
                    if (moveDragEntity != null) {

                        ex = moveDragEntity.posX;
                        ey = moveDragEntity.posY;
                    }
                }

                nvx = ex * (glWidth) / sticker_w;
                nvy = ey * (glHeight) / sticker_h;

                applied = false;

                PointF pointF = token.getCenter();
                if ((int) pointF.x != (int) nvx
                        || (int) pointF.y != (int) nvy) {
                    mPuzzleView.centerCellAt(nvx, nvy);
                    applied = true;
                }
            }
        }

        // The current sticker's cell is selected again before it is centered and scaled.
        mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);

        FxMoveDragEntity moveDragEntityCur = null;
        float ex = mCurSticker.stickerPosX;
        float ey = mCurSticker.stickerPosY;
        if (mCurSticker.moveDragList.size() > 0) {

            moveDragEntityCur = findMoveDragEntity(mCurSticker, renderTime);
            if (moveDragEntityCur != null) {

                ex = moveDragEntityCur.posX;
                ey = moveDragEntityCur.posY;
            }
        }

        nvx = ex * (glWidth) / sticker_w;
        nvy = ey * (glHeight) / sticker_h;

        applied = false;

        PointF pointF = token.getCenter();
        if ((int) pointF.x != (int) nvx
                || (int) pointF.y != (int) nvy) {
            mPuzzleView.centerCellAt(nvx, nvy);
            applied = true;
        }

        // Scaling is applied to the selected cell with no rotation.
        if (scale != 1.0f) {
            mPuzzleView.scaleAndRotateCell(scale, scale, 0.0f);
            applied = true;
        }

        // After a change, a sticker saved at another size gets its size multiplied and the new
        // surface size stored, so the next sync computes a scale of 1. Stickers without a path
        // also store the cell's matrix.
        if (applied) {
            if (mCurSticker.stickerModifyViewWidth != glWidth
                    || mCurSticker.stickerModifyViewHeight != glHeight) {
                // 同时更新当前贴图的宽度+高度+上次更新的glWidth/glHeight
                mCurSticker.stickerWidth *= scale;
                mCurSticker.stickerHeight *= scale;
                mCurSticker.stickerModifyViewWidth = glWidth;
                mCurSticker.stickerModifyViewHeight = glHeight;
            }
            if (moveDragEntityCur == null) {

                token.getMatrix().getValues(mCurSticker.matrix_value);
            }
        }

        // The render update is posted only when backToNormal is set.
        if (backToNormal) {
            Message message = new Message();
            message.what = CONFIG_STICKER_DONE;
            mHandler.sendMessage(message);
        }


    }

    /**
     * Token Event
     *
     * @param token
     */
    public void onTokenEvent(final EditableSticker token) {

        // Posted to the handler so that the delete runs after the overlay's event callback
        // returns. Option type 1 deletes the current sticker.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                switch (token.optionType) {
                    case 1:// 关闭按钮
                        if (null != mPuzzleView) {

                            deleteCurrentSticker(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Removes the current sticker from the project. Unless isMove is set, its selected token is
     * also removed and the overlay hidden. The sticker under the playhead then becomes current and
     * selected, and the render is updated.
     */
    private void deleteCurrentSticker(boolean isMove) {
        if (mPlayer == null || null == mCurSticker) {
            return;
        }
        mMediaDatabase.deleteSticker(mCurSticker);
        mCurSticker = null;
        mDirty = true;

        if (!isMove && mPuzzleView != null) {

            mPuzzleView.rotationOffset = 0f;
            //删除当前贴图
            if (mPuzzleView.getTokenList() != null) {

                EditableSticker token = mPuzzleView.getTokenList().getSelectedCell();
                if (token != null) {

                    mPuzzleView.getTokenList().removeCell(token);
                    mPuzzleView.setIsDrawShowAll(false);
                }
            }
        }

        mCurSticker = mTimeline.findStickerAtSeconds(mPlayer.getCurrentTime());

        mTimeline.setCurStickerEntity(mCurSticker);

        updateDurationUi(mCurSticker);
        if (mCurSticker != null) {
            //设置当前激活的Token
            if (mPuzzleView.getTokenList() != null) {

                mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                mPuzzleView.setIsDrawShow(true);
                syncStickerTransform(false);
            }
        }

        Message message = new Message();
        message.what = CONFIG_STICKER_DONE;
        mHandler.sendMessage(message);
    }


    /**
     * The play button starts playback from a paused state. A tap on the preview while playing
     * pauses and selects the sticker at the playhead. The add button opens the sticker list after
     * checking space.
     */
    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_preview_conf_sticker:

                    // Playback hides the overlay and duration button, binds or restarts the
                    // sounds, and starts the timeline.
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPreviewButton.setVisibility(View.GONE);
                        mPuzzleView.setVisibility(View.GONE);
                        mPuzzleView.setIsDrawShowAll(false);
                        mDurationButton.setVisibility(View.GONE);

                        bindAllServices();
                        mPlayer.resumePlayback();
                        mTimeline.startPlay();

                        if (mPlayer.getState() != -1) {
                            mPlayer.setState(-1);
                        }
                    }

                    break;
                case R.id.fl_preview_container_conf_sticker:

                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPreviewButton.setVisibility(View.VISIBLE);
                        mPuzzleView.setVisibility(View.VISIBLE);

                        mPlayer.pausePlayback();
                        pauseServices();
                        float curTime = mPlayer.getCurrentTime();

                        mCurSticker = mTimeline.selectStickerAt(true, curTime);
                        if (mCurSticker != null) {

                            //设置当前激活的Token
                            mPuzzleView.getTokenList().selectCellByKey(1, mCurSticker.id);
                            syncStickerTransform(true);
                            mPuzzleView.setIsDrawShow(true);
                            //将当前选中贴图放置在底层
                            mMediaDatabase.updateStickerSort(mCurSticker);


                        }
                        updateDurationUi(mCurSticker);
                    }
                    break;
                case R.id.ib_add_sticker_conf_sticker:
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            ResourceToastHelper.showResId(R.string.voice_info1);
                        } else {
                            // The add button is refused when the project reports no room at the
                            // timeline's position for the timeline's duration.
                            if (!mMediaDatabase.requestMultipleSpace(mTimeline.getMsecForTimeline(), mTimeline.getDurationMsec())) {
                                ResourceToastHelper.showResId(R.string.timeline_not_space);

                                return;
                            }

                            // At most five stickers may overlap the playhead, so a sixth is
                            // refused.
                            if (mTimeline.countStickersAt((int) (mPlayer.getCurrentTime() * 1000)) >= 5) {
                                ResourceToastHelper.showResId(R.string.sticker_count_limit_info);

                                return;
                            }

                            // The same two-second range that addSticker uses is checked here, so
                            // the list does not open when no sticker would fit.
                            mStickerStartTime = mPlayer.getCurrentTime();
                            if (mTotalDuration == 0) {
                                mTotalDuration = mMediaDatabase.getTotalDuration();
                            }
                            if (mTotalDuration <= 2.f) {
                                mStickerEndTime = mTotalDuration;
                            } else {
                                mStickerEndTime = mStickerStartTime + 2.f;
                                if (mStickerEndTime > mTotalDuration) {
                                    mStickerEndTime = mTotalDuration;
                                }
                            }

                            DebugLog.logInfo("FreeCell", " stickerStartTime=" + mStickerStartTime + " | stickerEndTime=" + mStickerEndTime);

                            if ((mStickerEndTime - mStickerStartTime) < 0.5f) {
                                ResourceToastHelper.showResId(R.string.timeline_not_space);
                                return;
                            }

                            // A second press while the list is showing closes it.
                            if (mStickerPopup != null && mStickerPopup.isShowing()) {
                                mStickerPopup.dismiss();
                            } else {
                                showStickerPopup(0);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * The sticker list under the preview: the gallery, the drawing board and the store, then one
     * tab per downloaded sticker material, the tab at materialIndex open.
     */
    private void showStickerPopup(int materialIndex) {
        if (mStickerPopup == null) {
            View layout = getLayoutInflater().inflate(R.layout.popwindow_config_sticker, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list closes before each action. The gallery starts the picker and the
                    // draw button sets the capture flag, while the store opens with request code
                    // 24.
                    mStickerPopup.dismiss();
                    if (v.getId() == R.id.btn_sticker_gallery) {
                        openStickerPicker();
                    } else if (v.getId() == R.id.btn_sticker_draw) {
                        // The engine saves the frame it shows as the cover and posts event 5,
                        // which opens the drawing board.
                        DisplayConfig.captureRequested = true;
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("categoryIndex", 4);
                        bundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                        bundle.putBoolean("is_from_edit_page", true);
                        bundle.putInt("category_type", 1);
                        ActivityLauncher.launchMaterialCategoryForResult(mSelf, bundle, 24);
                    }
                }
            };
            layout.findViewById(R.id.btn_sticker_gallery).setOnClickListener(listener);
            layout.findViewById(R.id.btn_sticker_draw).setOnClickListener(listener);
            layout.findViewById(R.id.btn_sticker_store).setOnClickListener(listener);
            mStickerGrid = (GridView) layout.findViewById(R.id.gv_sticker_list);
            // A grid item adds the picture at its path. The name is the material file name that
            // showStickerMaterial stored in the grid's tag.
            mStickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mStickerPopup.dismiss();
                    addSticker(0, (String) mStickerGrid.getTag(), (String) parent.getItemAtPosition(position), 0);
                }
            });
            LinearLayout tabs = (LinearLayout) layout.findViewById(R.id.ll_sticker_materials);
            // Materials are read once for each new popup. Every tab shows the material for its own
            // index.
            mStickerMaterials = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterialItems(1);
            for (int i = 0; i < mStickerMaterials.size(); i++) {
                TextView tab = new TextView(this);
                tab.setText(mStickerMaterials.get(i).getFileName());
                tab.setTextColor(Color.WHITE);
                tab.setPadding(24, 16, 24, 16);
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStickerMaterial(index);
                    }
                });
                tabs.addView(tab);
            }
            // Being focusable and touchable outside, with a transparent background set, lets a tap
            // outside dismiss the list.
            mStickerPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mStickerPopup.setAnimationStyle(R.style.sticker_popup_animation);
            mStickerPopup.setFocusable(true);
            mStickerPopup.setOutsideTouchable(true);
            mStickerPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mStickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mStickerPopup = null;
                }
            });
        }
        // The tab is filled before the list is shown, at the bottom of the window anchored on the
        // add button.
        showStickerMaterial(materialIndex);
        mStickerPopup.showAtLocation(mAddButton, Gravity.BOTTOM, 0, 0);
    }

    /** Fills the sticker grid with the pictures of one downloaded sticker material. */
    private void showStickerMaterial(int index) {
        // An index past the materials, for instance when the list is empty, leaves the grid empty.
        // Otherwise the grid lists the files in the folder at getArtist's path, sorted, whose
        // lowercased names end in png, jpg, jpeg, gif or webp, so Photo.JPG is included.
        final List<String> paths = new ArrayList<>();
        if (index < mStickerMaterials.size()) {
            MusicMaterial material = mStickerMaterials.get(index);
            mStickerGrid.setTag(material.getFileName());
            File[] files = new File(material.getArtist()).listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|webp)")) {
                        paths.add(file.getPath());
                    }
                }
            }
        }
        mStickerGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused. Each row is 120 px tall and decodes the full file
                // every time it is bound.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(mSelf);
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
                return image;
            }
        });
    }

    /*用户自定义贴图*/
    private void openStickerPicker() {
        // Opens any app that returns an openable image, using request code 22, which
        // onActivityResult handles.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp)),
                22);
    }

    /*传入图片地址*/
    private Uri createStickerUri(Uri uri) {
        // Returns a file Uri in the user sticker folder named sticker plus a timestamp plus the
        // source file's extension, or png when the extension is unknown. It also sets
        // mStickerPath, which handleCropResult reads. When external storage is not mounted, it
        // returns null and the fields are left unchanged.
        Uri resultUri = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File userStickerDir = new File(mUserStickerDir);

            if (!userStickerDir.exists()) {
                userStickerDir.mkdirs();
            }

            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date currentDate = new Date();
            String timeStamp = timeStampFormat.format(currentDate);
            String picturePath = UriPathUtils.uriToPath(uri);
            if (StringUtils.isEmpty(picturePath)) {
                picturePath = UriPathUtils.queryDataPath(mSelf, uri);
            }
            String ext = TextFileUtils.getFileExtension(picturePath);

            ext = StringUtils.isEmpty(ext) ? "png" : ext;
            DebugLog.logError("test", "========ext=" + ext);
            String strStickerFileName = "sticker" + timeStamp + "." + ext;
            mStickerPath = mUserStickerDir + strStickerFileName;//创建一个截图地址
            mStickerFile = new File(mStickerPath);

            DebugLog.logError("test", "========protraitFile=" + mStickerFile);

            mStickerUri = Uri.fromFile(mStickerFile);
            resultUri = mStickerUri;

        }
        return resultUri;
    }

    /*----------------事件注册---------------------------------------*/

    private void registerEventListeners() {
        // Codes 1 to 5 share one listener. DrawStickerListener acts only on 5, and
        // unregisterEventListeners removes the same five in onDestroy.
        EventCenter.getInstance().registerListener(Integer.valueOf(1), mEventListener);
        EventCenter.getInstance().registerListener(Integer.valueOf(2), mEventListener);
        EventCenter.getInstance().registerListener(Integer.valueOf(3), mEventListener);
        EventCenter.getInstance().registerListener(Integer.valueOf(4), mEventListener);
        EventCenter.getInstance().registerListener(Integer.valueOf(5), mEventListener);
    }

    private void unregisterEventListeners() {
        EventCenter.getInstance().unregisterListener(1, mEventListener);
        EventCenter.getInstance().unregisterListener(2, mEventListener);
        EventCenter.getInstance().unregisterListener(3, mEventListener);
        EventCenter.getInstance().unregisterListener(4, mEventListener);
        EventCenter.getInstance().unregisterListener(5, mEventListener);
    }

    /**
     * Event 5 opens the drawing board for a result. Other codes are ignored.
     */
    private class DrawStickerListener implements EventListener {

        @Override
        public void onEvent(Event event) {

            int code = event.getCode();

            switch (code) {
                case 5:
                    // 打开绘图板
                    Intent i = new Intent(mSelf,
                            DrawStickerActivity.class);
                    startActivityForResult(i, DRAW_STICKER_ACTIVITY_REQUEST_CODE);
                    break;
                default:
                    break;
           }
        }
    }

    /**
     * A GIF from the picker is added directly if its width is nonzero and at most 512. Other
     * pictures go to the cropper first. A store result reopens the list at the new material's
     * index; when that id is missing, the index equals the list size and the tab shows an empty
     * grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugLog.logInfo("ConfigStickerActivity", "onActivityResult===========");
        // Only a crop error is handled; any other non-OK result is ignored.
        if (resultCode != RESULT_OK) {
            // crop error
            if (resultCode == UCrop.RESULT_ERROR) {
                handleCropError(data);
            }
            return;
        }

        switch (requestCode) {
            case 21:
                if (mPendingCropUri != null) {
                    openCropper(mPendingCropUri);
                }
                break;
            case 22:

                if (data != null && data.getData() != null) {

                    String newPath = FileUtils.getRealPath(mSelf, data.getData());//获取真实文件地址
                    if (!StringUtils.isEmpty(newPath)) {
                        if (newPath.toLowerCase().endsWith(".gif")) {
                            int[] size = BitmapRotator.getImageSize(newPath);
                            // A width of 0 means the size could not be read, and that is refused
                            // along with widths over 512.
                            if (size[0] == 0 || size[0] > 512) {
                                ResourceToastHelper.showResId(R.string.import_gif_width_limit);

                                return;
                            } else {

                                addSticker(0, "UserAddSticker", newPath, 0);

                            }
                        } else {
                            mPickedPath = newPath;
                            openCropper(data.getData());
                        }
                    }
                }
                break;
            case 23:

                if (data != null && data.getData() != null) {

                    String newPath = UriPathUtils.uriToPath(data.getData());
                    if (StringUtils.isEmpty(newPath)) {
                        newPath = UriPathUtils.queryDataPath(mSelf, data.getData());
                    }
                    if (!StringUtils.isEmpty(newPath)) {
                        addSticker(0, "UserAddSticker", newPath, 0);

                    }
                }
                break;
            case 24:

                if (data != null) {

                    int newId = data.getIntExtra("apply_new_material_id", 0);
                    List<MusicMaterial> materialList = VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(1);
                    int curIndex = 0;
                    while (curIndex < materialList.size() && materialList.get(curIndex).getId() != newId) {
                        curIndex++;
                    }
                    // The list opens again on the tab of the material just downloaded, once the
                    // tool is back in front.
                    final int materialIndex = curIndex;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStickerPopup(materialIndex);
                        }
                    }, mPopupDelay);
                }
                break;
            case DRAW_STICKER_ACTIVITY_REQUEST_CODE:

                if (data != null) {
                    mFromUserAdd = true;
                    // A drawn picture is added with the screen width as its border, so its token
                    // starts screenWidth wide and tall.
                    addSticker(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"), screenWidth);

                }
                break;
            case UCrop.REQUEST_CROP:
                handleCropResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * Rendering stops while the screen is hidden. When FxConfig.lockAspect is set, the render
     * thread is also stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.logInfo("ConfigStickerActivity", "ConfigStickerActivity stopped");
        if (mPlayer != null) {
            mPlayer.setRenderEnabled(false);
            if (true == FxConfig.lockAspect) {
                if (mPlayer.getView() != null) {
                    HLRenderThread.stopRender();
                }
            }
        }
    }

    /**
     * on duration adjust click
     */
    private void onDurationClick() {
    }


    /**
     * Returns the path segment for a time. That is the first segment before the path starts, and
     * the last segment after it ends. Otherwise each segment is treated as running from the
     * previous end to its own end, so a gap resolves to the next segment: with [1, 2) and [3, 4),
     * the time 2.5 gives [3, 4). It returns null for a null sticker or an empty path.
     */
    private FxMoveDragEntity findMoveDragEntity(FxStickerEntity entity, float time) {
        if (entity != null) {
            int size = entity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity moveDragEntity = null;
                float start = 0;
                moveDragEntity = entity.moveDragList.get(0);
                if (time <= moveDragEntity.startTime) {

                    return moveDragEntity;
                }
                start = moveDragEntity.startTime;
                moveDragEntity = entity.moveDragList.get(--size);

                if (time >= moveDragEntity.endTime) {

                    return moveDragEntity;
                }
                for (FxMoveDragEntity entity2 : entity.moveDragList) {

                    if (time >= start && time < entity2.endTime) {

                        return entity2;
                    }
                    start = entity2.endTime;
                }
            }
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DebugLog.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + DebugLog.joinObjects(permissions)
                + " grantResults:" + DebugLog.joinInts(grantResults));

        switch (requestCode) {
            // A missing or refused first result shows the refusal toast. A grant shows the
            // take-picture hint.
            case REQUEST_CODE_CAMERA:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ResourceToastHelper.showResId(R.string.user_refuse_permission_camera_tip);
                    return;
                }
                ResourceToastHelper.showResId(R.string.user_permit_permission_take_picture_tip);
                break;
            default:
                break;
        }
    }

    private void openCropper(Uri inputUri) {
        // Crops into the file from createStickerUri, saved as PNG at quality 100.
        UCrop action = UCrop.of(inputUri, createStickerUri(inputUri));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);

        action.withOptions(options);
        action.start(mSelf);
    }

    private void handleCropResult(Intent result) {


        // Only a file Uri is accepted. With a player the sticker is added at once, and otherwise
        // its path waits in mPendingStickerPath for onWindowFocusChanged.
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null){
            if (resultUri.getScheme().equals("file")) {
                if (null != mPlayer) {
                    addSticker(0, "UserAddSticker", mStickerPath, 0);

                    mFromUserAdd = true;
                } else {
                    mPendingStickerPath = mStickerPath;
                }
            } else {
                ResourceToastHelper.showResId(R.string.toast_unexpected_error);
            }
        } else {
            ResourceToastHelper.showResId(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    private void handleCropError(Intent result) {
        // Shows the cropper's error message when there is one, and a general error toast
        // otherwise.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            DebugLog.logErrorWithThrowable("ConfigStickerActivity", "handleCropError: ", cropError);
            ResourceToastHelper.show(cropError.getMessage());
        } else {
            ResourceToastHelper.showResId(R.string.toast_unexpected_error);
        }
    }
}
