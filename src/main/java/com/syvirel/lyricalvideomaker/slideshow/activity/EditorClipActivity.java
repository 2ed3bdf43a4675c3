package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.videoeditor.activity.Tools;
import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.ClipSortAdapter;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.util.ThumbnailUtil;
import com.syvirel.lyricalvideomaker.view.StoryBoardView;
import com.syvirel.lyricalvideomaker.view.TrimToolSeekBar;
import com.syvirel.lyricalvideomaker.view.ZoomImageView;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.stagex.danmaku.helper.SystemUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Edits one clip of the project the editor hands over: its duration (a picture) or its trim
 * marks (a video), its speed, a reversed copy, its rotation, or its framing (ZOOM), as
 * clip_edit_type asks. The clip edit tools (ZOOM, and the old editor's, which names no type) show
 * the project's clips in a strip: a clip picked there is the one edited, clips are dragged into a
 * new order or deleted, and its "add" cell asks the editor ("isEditorAddClip") for its add-clip
 * popup. The project goes back to the editor with "serializableImgData" when the user confirms.
 */
public class EditorClipActivity extends BaseActivity {

    /** State of the reverse job Tools runs for this screen; Tools sets it to 0 when a job starts. */
    public static int reverseState = 0;
    /** While set, Tools stops polling the progress of the reverse job. */
    public static boolean reversePaused = false;
    /** Progress, 0 to 100, of the encode the tools export screen runs for this screen. */
    public static int progressValue = 0;
    /** Set when that encode is to stop. */
    public static boolean stopEncoding = false;

    /** Picture durations the duration bar offers, in ms: 0.1 s steps from 0.5 s to 10 s. */
    private static final int MIN_PICTURE_DURATION = 500;
    private static final int MAX_PICTURE_DURATION = 10000;
    private static final int PICTURE_DURATION_STEP = 100;

    private MediaDatabase mediaDatabase;
    private MediaClip clip;
    private String editType;
    private int clipTotalDuration;
    private TextView infoText;
    private ProgressDialog reverseDialog;
    private String reverseOutputPath;
    /** The strip's clips, the "add" cell last; null when the strip is not shown. */
    private ArrayList<MediaClip> clips;
    private StoryBoardView clipStrip;
    private ZoomImageView zoomView;
    /** The user pinched or moved the clip in the zoom view since it was shown. */
    private boolean zoomed;

    private final Handler reverseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 5) {
                return;
            }
            if (Boolean.TRUE.equals(msg.obj)) {
                onReverseDone();
            } else if (reverseDialog != null && msg.arg2 > 0) {
                reverseDialog.setProgress(msg.arg1 * 100 / msg.arg2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_clip_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        int clipIndex = getIntent().getIntExtra("editorClipIndex", 0);
        editType = getIntent().getStringExtra("clip_edit_type");
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        if (clipIndex < 0 || clipIndex >= mediaDatabase.getClipArray().size()) {
            clipIndex = 0;
        }
        mediaDatabase.setCurrentClip(clipIndex);
        clip = mediaDatabase.getCurrentClip();
        infoText = (TextView) findViewById(R.id.tv_clip_edit_info);
        if (editType == null || "ZOOM".equals(editType)) {
            initClipStrip(clipIndex);
        }

        if ("ZOOM".equals(editType)) {
            initZoom();
        } else if ("SPEED".equals(editType)) {
            initSpeed();
        } else if ("REVERSE".equals(editType)) {
            startReverse();
        } else if ("ROTATE".equals(editType)) {
            initRotate();
        } else if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
            initPictureDuration();
        } else {
            initTrim();
        }
    }

    private void initClipStrip(int clipIndex) {
        clipStrip = (StoryBoardView) findViewById(R.id.clip_storyboard_view);
        clipStrip.setVisibility(View.VISIBLE);
        clips = new ArrayList<MediaClip>(mediaDatabase.getClipArray());
        MediaClip addCell = new MediaClip();
        addCell.addMadiaClip = 1;
        clips.add(addCell);
        clipStrip.setData(clips);
        final ClipSortAdapter adapter = clipStrip.getSortClipAdapter();
        adapter.setSelectable(true);
        adapter.setMarkerBackground(R.drawable.edit_clip_select_bg);
        adapter.setSelectedPosition(clipIndex);
        clipStrip.getSortClipGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getClip(position).addMadiaClip == 1) {
                    returnProject(true);
                } else {
                    pickClip(position);
                }
            }
        });
        // A clip's delete button, clicked or touched on screen (the strip's grid); the last clip stays.
        adapter.setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clips.size() > 2) {
                    adapter.removeClip(adapter.getClickedPosition());
                    pickClip(Math.max(0, clips.indexOf(clip)));
                }
            }
        });
    }

    /** The clip picked in the strip becomes the one edited. */
    void pickClip(int position) {
        saveZoom();
        clip = clips.get(position);
        clipStrip.getSortClipAdapter().setSelectedPosition(position);
        if (zoomView != null) {
            showZoom();
        } else {
            findViewById(R.id.sb_clip_duration).setVisibility(View.GONE);
            findViewById(R.id.tool_video_seekbar).setVisibility(View.GONE);
            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                initPictureDuration();
            } else {
                initTrim();
            }
        }
    }

    /** The clip is shown in a view of the preview's shape, to be pinched and moved into its frame. */
    private void initZoom() {
        zoomView = (ZoomImageView) findViewById(R.id.clip_zoom_view);
        zoomView.setVisibility(View.VISIBLE);
        int width = getIntent().getIntExtra("glWidthEditor", 0);
        int height = getIntent().getIntExtra("glHeightEditor", 0);
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = zoomView.getLayoutParams();
            params.width = width;
            params.height = height;
            zoomView.setLayoutParams(params);
        }
        zoomView.setIsZommTouch(true);
        zoomView.setOnZoomTouchListener(new ZoomImageView.OnZoomTouchListener() {
            public void onZoomTouch() {
                zoomed = true;
            }
        });
        // The view measures itself in its layout, which comes after this.
        zoomView.post(new Runnable() {
            public void run() {
                showZoom();
            }
        });
    }

    /** The zoom view takes the picture (a video: the frame at its start) fitted into its size. */
    private void showZoom() {
        int width = zoomView.getWidth();
        int height = zoomView.getHeight();
        Bitmap picture = clip.mediaType == VideoEditData.IMAGE_TYPE
                ? ThumbnailUtil.getImageThumbnail(clip.path, width, height, false)
                : ThumbnailUtil.getVideoThumbnail(clip.path, clip.startTime, 0, 0);
        if (picture == null) {
            return;
        }
        float fit = Math.max(1.0f, Math.max((float) picture.getWidth() / width, (float) picture.getHeight() / height));
        zoomView.setMediaClip(clip);
        zoomView.setImageBitmap(Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() / fit),
                Math.round(picture.getHeight() / fit), true));
        zoomed = false;
    }

    /** A clip the user pinched or moved keeps the framing shown as its crop. */
    private void saveZoom() {
        if (zoomed) {
            zoomView.saveCurrentMediaClip(clip, false);
            zoomed = false;
        }
    }

    /**
     * Hands the project back to the editor; with addClips the editor then offers its ways of
     * adding clips.
     */
    private void returnProject(boolean addClips) {
        if (clips != null) {
            saveZoom();
            ArrayList<MediaClip> kept = new ArrayList<MediaClip>();
            for (MediaClip c : clips) {
                if (c.addMadiaClip != 1) {
                    kept.add(c);
                }
            }
            mediaDatabase.setClipArray(kept);
        }
        Intent data = new Intent();
        data.putExtra("serializableImgData", mediaDatabase);
        data.putExtra("isEditorAddClip", addClips);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A picture stays on screen for the duration the bar picks. */
    private void initPictureDuration() {
        SeekBar durationBar = (SeekBar) findViewById(R.id.sb_clip_duration);
        durationBar.setVisibility(View.VISIBLE);
        durationBar.setMax((MAX_PICTURE_DURATION - MIN_PICTURE_DURATION) / PICTURE_DURATION_STEP);
        int duration = Math.max(MIN_PICTURE_DURATION, Math.min(MAX_PICTURE_DURATION, clip.duration));
        durationBar.setProgress((duration - MIN_PICTURE_DURATION) / PICTURE_DURATION_STEP);
        infoText.setText(SystemUtility.getTimeMinSecFormt(clip.duration));
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setPictureDuration(MIN_PICTURE_DURATION + progress * PICTURE_DURATION_STEP);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void setPictureDuration(int duration) {
        clip.duration = duration;
        infoText.setText(SystemUtility.getTimeMinSecFormt(duration));
    }

    /** A video keeps the part between the two marks of the bar. */
    private void initTrim() {
        clipTotalDuration = Tools.getVideoRealWidthHeight(clip.path)[3];
        if (clipTotalDuration <= 0) {
            clipTotalDuration = clip.duration;
        }
        TrimToolSeekBar trimBar = (TrimToolSeekBar) findViewById(R.id.tool_video_seekbar);
        trimBar.setVisibility(View.VISIBLE);
        trimBar.setVideoPath(clip.path);
        trimBar.setRange(clip.startTime, clip.endTime, clipTotalDuration);
        showTrim();
        trimBar.setSeekBarListener(new TrimToolSeekBar.SeekBarListener() {
            public void onProgressChanged(TrimToolSeekBar seekBar, float progress) {
            }

            public void onRangeChanged(TrimToolSeekBar seekBar, float minValue, float maxValue,
                                       int activeHandle, MotionEvent ev) {
                setTrimMarks(minValue, maxValue);
            }
        });
    }

    /** The marks are fractions of the whole video; the clip plays what lies between them. */
    void setTrimMarks(float minValue, float maxValue) {
        clip.startTime = (int) (clipTotalDuration * minValue);
        clip.endTime = (int) (clipTotalDuration * maxValue);
        if (clip.endTime < clip.startTime) {
            clip.endTime = clip.startTime;
        }
        showTrim();
    }

    private void showTrim() {
        int end = clip.endTime > 0 ? clip.endTime : clipTotalDuration;
        infoText.setText(SystemUtility.getTimeMinSecFormt(clip.startTime) + " - "
                + SystemUtility.getTimeMinSecFormt(end));
    }

    /** Rates of ffVideoRate: 0 normal, 1 a quarter, 2 half, 3 double, 4 four times the speed. */
    private void initSpeed() {
        RadioGroup speedGroup = (RadioGroup) findViewById(R.id.rg_clip_speed);
        speedGroup.setVisibility(View.VISIBLE);
        final int[] buttons = {R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4};
        if (clip.ffVideoRate >= 0 && clip.ffVideoRate < buttons.length) {
            speedGroup.check(buttons[clip.ffVideoRate]);
        }
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int rate = 0; rate < buttons.length; rate++) {
                    if (buttons[rate] == checkedId) {
                        clip.ffVideoRate = rate;
                    }
                }
            }
        });
    }

    private void initRotate() {
        Button rotateButton = (Button) findViewById(R.id.bt_clip_rotate);
        rotateButton.setVisibility(View.VISIBLE);
        infoText.setText("" + clip.lastRotation);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rotate();
            }
        });
    }

    /** Turns the clip a quarter turn clockwise. */
    void rotate() {
        clip.lastRotation = (clip.lastRotation + 90) % 360;
        clip.rotate_changed = true;
        infoText.setText("" + clip.lastRotation);
    }

    /** Tools makes a reversed copy of the video in the temp folder; the clip then plays it. */
    private void startReverse() {
        int[] info = Tools.getVideoRealWidthHeight(clip.path);
        File tempDir = new File(StoragePaths.getTempDir());
        tempDir.mkdirs();
        reverseOutputPath = new File(tempDir, "reverse_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        ArrayList<String> input = new ArrayList<String>();
        input.add(clip.path);
        reverseDialog = new ProgressDialog(this);
        reverseDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        reverseDialog.setMax(100);
        reverseDialog.setCancelable(false);
        reverseDialog.show();
        reversePaused = false;
        Tools.startReverseExport(this, reverseHandler, input, reverseOutputPath, clip.startTime,
                clip.endTime > 0 ? clip.endTime : info[3], 1, info[0], info[1],
                tempDir.getAbsolutePath() + "/", true);
    }

    private void onReverseDone() {
        if (reverseDialog != null && reverseDialog.isShowing()) {
            reverseDialog.dismiss();
        }
        File reversed = new File(reverseOutputPath);
        if (reversed.isFile() && reversed.length() > 0) {
            reverseState = 1;
            clip.path = reverseOutputPath;
            clip.isVideoReverse = !clip.isVideoReverse;
            // The reversed copy holds only the part that was kept, whole.
            clip.duration = clip.getClipDuration();
            clip.startTime = 0;
            clip.endTime = clip.duration;
            infoText.setText(SystemUtility.getTimeMinSecFormt(clip.duration));
        } else {
            reverseState = -1;
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_clip_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_clip_edit_done) {
            // As the trim screen does, a kept part of 100 ms or less is refused and the screen stays.
            if (clipTotalDuration > 0 && (clip.endTime > 0 ? clip.endTime : clipTotalDuration) - clip.startTime <= 100) {
                ResourceToastHelper.showWithDuration(getResources().getString(R.string.invalid_param), -1, Toast.LENGTH_LONG);
                return true;
            }
            returnProject(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reversePaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reversePaused = false;
    }
}
