package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.FxDataManager;
import com.syvirel.lyricalvideomaker.adapter.SlidingFxAdapter;
import com.syvirel.lyricalvideomaker.adapter.EditAdvanceAdapter;
import com.syvirel.lyricalvideomaker.effect.FxManager;
import com.syvirel.lyricalvideomaker.eventbus.Event;
import com.syvirel.lyricalvideomaker.eventbus.EventCenter;
import com.syvirel.lyricalvideomaker.eventbus.EventListener;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.materialdownload.DeviceUtils;
import com.syvirel.lyricalvideomaker.materialdownload.DownloadListener2;
import com.syvirel.lyricalvideomaker.TimelineItem;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.view.HorizontalListView;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.DisplayConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorOldActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DownloadListener2 {
    public static int[] iconResIds = new int[]{R.drawable.icon_music_local, R.drawable.icon_effect_none};
    public static int[] labelResIds = new int[]{R.string.music_preload_loacal, R.string.effectnone};
    public static int screenWidth;
    public static Bitmap previewBitmap = null;
    public static Context appContext = null;
    private Button playButton;
    private Button muteButton;
    private LinearLayout fxPanel;
    private RelativeLayout soundDurationLayout;
    private TextView soundNameView;
    private TextView soundDurationView;
    private LinearLayout addMusicLayout;
    private LinearLayout clipToolsPanel;
    private HorizontalListView filterListView;
    private SlidingFxAdapter filterAdapter;
    private HorizontalListView advanceList;
    private EditAdvanceAdapter effectAdapter;
    int counterB;
    int counterD;
    private HorizontalListView themeListView;
    private SlidingFxAdapter themeAdapter;
    private HorizontalListView musicList;
    private RelativeLayout musicNewLayout;
    private RelativeLayout topLayout;
    private DisplayConfig videoPlayer;
    private FxDataManager clipManager;
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private int pendingClipIndex;
    private float dragOffset;
    boolean hasSpecialTheme;
    private boolean isPaused;
    private int exportMode;
    private boolean isLoading;
    private boolean isResumed;
    private boolean canExport;
    private boolean filterDirty;
    private View.OnClickListener clickListener;
    private EditorEventListener editorEventListener;
    private View.OnTouchListener longPressTouchListener;
    Dialog exportDialog3;
    float alpha;

    /**
     * Refreshes the theme list for event types 6 to 9. These are exactly the types that
     * registerEvents subscribes this listener to.
     */
    private class EditorEventListener implements EventListener {
        @Override
        public void deliver(Event event) {
            switch (event.getType()) {
                // All four types fall through to the same refresh. The empty default ignores any
                // other type.
                case 6:
                case 7:
                case 8:
                case 9:
                    EditorOldActivity.this.refreshAdapterTheme2();
                default:
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The export item's enabled state follows canExport each time the menu is prepared.
        if (this.canExport) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        int id = item.getItemId();
        // This menu id is handled as back navigation.
        if (id == 16908332) {
            onBackPressed();
        } else if (id == R.id.action_draft_save) {
            Toast.makeText(appContext, R.string.draft_saved, 0).show();
            DebugLog.logInfo("cxs", "CLICK_EDITOR_DRAFTSAVED");
        } else if (id == R.id.action_export) {
            // Export is skipped when the player or database is missing, or on a rapid repeated
            // click.
            if (!(this.videoPlayer == null || this.mediaDatabase == null || isRapidClick())) {
                // Playback is paused before saving and exporting.
                if (this.videoPlayer.isPlaying()) {
                    togglePlayback(this.videoPlayer.isPlaying(), true);
                }
                DebugLog.logInfoWithContext("cxs", this, "CLICK_EDITOR_SCREEN_EXPORT");
                if (this.mediaDatabase.hasAudio()) {
                    DebugLog.logInfoWithContext("cxs", this, "EXPORT_HAD_AUDIO");
                }
                // The export type defaults to 0 and is read before the project is saved.
                this.exportMode = VideoEditorPrefs.getExportType(appContext, 0);


                saveProject();

                DebugLog.logInfo("showExportDialog", "showExportDialog---77777");

                startExport();

            }
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;

    }

    /**
     * Falls back to the database's current clip and returns quietly if there is none. The
     * highlight is updated only while the filter list is visible.
     */
    private void selectFilter(int pos) {
        if (this.currentClip == null) {
            this.currentClip = this.mediaDatabase.getCurrentClip();
            if (this.currentClip == null) {
                return;
            }
        }
        if (this.filterListView.getVisibility() == 0) {
            System.out.println("filterId===>" + this.currentClip.fxFilterEntity.filterId + "---" + this.currentClip.fxFilterEntity.index);
            this.filterAdapter.setSelectedPosition(this.currentClip.fxFilterEntity.index);
        }
    }

    /**
     * Decodes the transparency bitmap once and caches it, and only on the GPU path. Without GPU
     * this returns null unless a bitmap was set before.
     */
    public static Bitmap getTransparencyBitmap() {
        if (FxConfig.useGpu && previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency);
        }
        return previewBitmap;
    }

    public void togglePlayback(boolean isPlaying, boolean autoSave) {
        DebugLog.logInfo("VIDEOSHOW", "$$$ click play/pause button");
        if (this.videoPlayer == null || this.clipManager == null) {
            return;
        }
        // While isPaused is set this does nothing, so the export path cannot stop playback in that
        // state.
        if (!this.isPaused) {
            // True means the caller sees playback running, so this branch pauses it through
            // startPlayback.
            if (isPlaying) {
                this.playButton.setVisibility(View.VISIBLE);
                startPlayback();
                return;
            }
            this.playButton.setVisibility(View.GONE);
            this.videoPlayer.play();
            // The dirty flag is used up once. In that case resumeRender is skipped and isResumed
            // is set instead.
            if (this.filterDirty) {
                this.filterDirty = false;
                this.isResumed = true;
            } else {
                this.videoPlayer.resumeRender();
            }
            // Any pending seek index is cleared to -1 before the end-of-playback check.
            if (this.videoPlayer.getPendingSeekIndex() != -1) {

                this.videoPlayer.setPendingSeekIndex(-1);
            }

            // When dragOffset is unset (0 or less), the end point falls back to the total duration
            // of the fx data.
            if (this.dragOffset <= 0.0f) {
                this.dragOffset = this.clipManager.getFxData().getTotalDuration();
            }
            // Services start only when playback is more than 0.1 before the end. With a total of
            // 12.0, a render time of 11.8 starts them and 11.95 does not.
            if (this.videoPlayer.getRenderTime() < this.dragOffset - 0.1f) {
                startAllServices();
            }
        }
    }
    /**
     * Hides every panel first, so at most the requested one is visible afterwards.
     */
    private void selectTab3(int type, boolean isVisible) {
        Log.e("PPPP", "selectTab():type:" + type + ",isVisible:" + isVisible);
        this.pendingClipIndex = type;
        this.themeListView.setVisibility(View.GONE);
        this.filterListView.setVisibility(View.GONE);
        this.musicList.setVisibility(View.GONE);
        this.advanceList.setVisibility(View.GONE);
        this.musicNewLayout.setVisibility(View.GONE);
        this.clipToolsPanel.setVisibility(View.GONE);
        // Music tab: with no sounds, the add-music prompt shows. Otherwise only the first sound in
        // the list is shown and drives the volume controls.
        if (type == 2 && isVisible) {
            JSONObject jsonObject = new JSONObject();
            this.musicNewLayout.setVisibility(View.VISIBLE);
            if (this.mediaDatabase == null || this.mediaDatabase.getSoundList() == null || this.mediaDatabase.getSoundList().size() <= 0) {
                this.addMusicLayout.setVisibility(View.VISIBLE);
                this.fxPanel.setVisibility(View.GONE);
                this.soundDurationView.setVisibility(View.GONE);
                this.soundDurationLayout.setVisibility(View.GONE);
                updateVolumeControls((SoundEntity) null);
            } else {
                this.addMusicLayout.setVisibility(View.GONE);
                this.fxPanel.setVisibility(View.VISIBLE);
                this.soundDurationView.setVisibility(View.VISIBLE);
                this.soundDurationLayout.setVisibility(View.VISIBLE);
                SoundEntity soundEntity = (SoundEntity) this.mediaDatabase.getSoundList().get(0);
                this.soundNameView.setText(soundEntity.name);

                this.soundDurationView.setText(SystemUtility.getTimeMinSecFormt(soundEntity.duration));
                updateVolumeControls(soundEntity);
            }
        } else {
            updateVolumeControls((SoundEntity) null);
        }
        switch (type) {
            case 0:
                // Adapters are created lazily, once per tab, and then kept for later tab switches.
                if (this.themeAdapter == null) {
                    hasSpecialTheme();
                    this.themeAdapter = new SlidingFxAdapter(appContext, loadTabItems(0), true, type);
                    this.themeAdapter.setShowCount(this.hasSpecialTheme);
                    this.themeListView.setAdapter(this.themeAdapter);
                }
                if (isVisible) {
                    this.themeListView.setVisibility(View.VISIBLE);
                }
                // The theme selection rule here must stay in step with refreshAdapterTheme2.
                if (this.mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = this.mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        this.themeAdapter.setSelectedId(themeId);
                        break;
                    } else {
                        this.themeAdapter.setSelectedPosition(1);
                        break;
                    }
                } else if (this.mediaDatabase.getTitleEntity() == null || this.mediaDatabase.getTitleEntity().fxThemeId != 1) {
                    this.themeAdapter.setSelectedPosition(1);
                    break;
                } else {
                    this.themeAdapter.setSelectedId(1);
                    break;
                }
            case 1:
                if (this.filterAdapter == null) {
                    this.filterAdapter = new SlidingFxAdapter(appContext, loadTabItems(1), false, type);
                    this.filterListView.setAdapter(this.filterAdapter);
                }
                if (isVisible) {
                    int position = -1;
                    // The filter highlight follows clip 0, not the current clip. A positive
                    // filterId is mapped to its list position, otherwise the stored index is used,
                    // and -1 means no clip or no filter entity.
                    MediaClip clip = this.mediaDatabase.getClip(0);
                    if (!(clip == null || clip.fxFilterEntity == null)) {
                        if (clip.fxFilterEntity.filterId > 0) {
                            position = FxManager.getFxInfoInteger(clip.fxFilterEntity.filterId, 0).intValue();
                        } else {
                            position = clip.fxFilterEntity.index;

                        }
                    }
                    this.filterAdapter.setSelectedPosition(position);
                    this.filterListView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 3:
                if (this.effectAdapter == null) {
                    this.effectAdapter = new EditAdvanceAdapter(appContext, loadTabItems(3), this.clickListener, this.longPressTouchListener);
                    this.effectAdapter.setShowSelection(false);
                    this.advanceList.setAdapter(this.effectAdapter);
                }
                if (isVisible) {
                    this.advanceList.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 8:
                if (isVisible) {
                    this.clipToolsPanel.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The same listener instance is registered for all four theme-related event types.
     */
    private void registerEvents() {
        EventCenter.getInstance().addListener(Integer.valueOf(6), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(7), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(8), this.editorEventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(9), this.editorEventListener);
    }

    /**
     * Rebuilds the theme items only after the theme tab has created its adapter; before that,
     * events are ignored. It uses the same selection rule as selectTab3 case 0.
     */
    private void refreshAdapterTheme2() {
        DebugLog.logDebug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + this.themeAdapter);
        if (this.themeAdapter != null) {
            this.themeAdapter.setItems(loadTabItems(0));
            // A U3D theme id above 0 is selected by id. Otherwise a title entity with theme id 1
            // selects id 1, and anything else selects position 1, the first built-in theme after
            // the "more" entry.
            if (this.mediaDatabase.getFxThemeU3DEntity() == null || this.mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
                if (this.mediaDatabase.getTitleEntity() == null || this.mediaDatabase.getTitleEntity().fxThemeId != 1) {
                    this.themeAdapter.setSelectedPosition(1);
                    return;
                } else {
                    this.themeAdapter.setSelectedId(1);
                    return;
                }
            }
            this.themeAdapter.setSelectedId(this.mediaDatabase.getFxThemeU3DEntity().fxThemeId);
        }
    }

    /**
     * Builds the items for one tab. Only types 0 to 3 are handled; any other type leaves iconIds
     * null and the final loop throws. For types 1 to 3, labelIds must be at least as long as
     * iconIds.
     */
    private List<TimelineItem> loadTabItems(int type) {
        int[] iconIds = null;
        int[] labelIds = null;
        List<TimelineItem> listItems = new ArrayList();
        switch (type) {
            // Theme order is fixed: the "more" entry (id -2), the first built-in theme, the
            // recommended materials in JSON order, the second built-in theme (id 1), then
            // downloaded materials not already listed. Example: downloaded ids 10 and 20 with
            // recommended ids 20 and 30 give more, theme1, 20, 30, theme2, 10.
            case 0:
                TimelineItem timelineItem = new TimelineItem();
                timelineItem.layer = R.drawable.ic_theme_download;
                timelineItem.path = getResources().getString(R.string.editor_theme_more);
                timelineItem.id = -2;
                listItems.add(timelineItem);
                TimelineItem item_theme1 = new TimelineItem();
                item_theme1.layer = FxManager.getThemeInfoInteger(0, 1);
                item_theme1.path = getResources().getString(FxManager.getThemeInfoInteger(0, 2).intValue());
                listItems.add(item_theme1);
                List<TimelineItem> listItems_tmp = new ArrayList();
                int i = 0;
                List<MusicMaterial> materials_in_db = VideoEditorApplication.getInstance().getDatabaseManager().materialDao.getMaterialsByType(5);
                Map<Integer, TimelineItem> map = new HashMap();
                ArrayList<MusicMaterial> materialArrayList = new ArrayList();
                int len = materials_in_db.size();
                if (len > 0) {
                    while (i < len) {
                        MusicMaterial material = (MusicMaterial) materials_in_db.get(i);
                        TimelineItem inf = new TimelineItem();
                        inf.id = material.getId();
                        inf.type = material.getMusicId();
                        inf.layer = 0;
                        inf.title = material.getArtist();
                        // Downloaded titles always end with File.separator, so "a" becomes "a/"
                        // and "a/" is left as it is.
                        if (!inf.title.endsWith(File.separator)) {
                            TimelineItem timelineItem2 = inf;
                            timelineItem2.title = new StringBuilder(String.valueOf(timelineItem2.title)).append(File.separator).toString();
                        }
                        inf.path = material.getFileName();
                        inf.order = material.getCategory();
                        listItems_tmp.add(inf);
                        map.put(Integer.valueOf(inf.id), inf);
                        DebugLog.logDebug("DownMaterial", "material: " + material.getFileName() + " | inf.verCode: " + inf.order);
                        i++;
                    }
                }
                String array_Json = VideoEditorPrefs.getThemeRecommendMaterialList(appContext);
                Map<Integer, Integer> themeList = new HashMap();
                if (!TextUtils.isEmpty(array_Json)) {
                    try {
                        JSONArray music_Array = new JSONArray(array_Json);
                        for (i = 0; i < music_Array.length(); i++) {
                            TimelineItem inf_theme;
                            TimelineItem item;
                            JSONObject json_music = music_Array.getJSONObject(i);
                            int material_id = json_music.getInt("id");
                            // A recommended id that is already downloaded reuses the downloaded
                            // item, so the downloaded fields win over the JSON fields.
                            if (map.containsKey(Integer.valueOf(material_id))) {
                                item = (TimelineItem) map.get(Integer.valueOf(material_id));
                                inf_theme = item;
                            } else {
                                item = new TimelineItem();
                                item.id = material_id;
                                item.type = json_music.getInt("music_id");
                                item.layer = 0;
                                item.title = json_music.getString("material_icon");
                                item.path = json_music.getString("material_name");
                                item.order = json_music.getInt("ver_code");
                                // startTime 1 marks a recommended item that is not downloaded.
                                // Only these items get a MusicMaterial, which is passed to
                                // DeviceUtils.refreshMaterialStates.
                                item.startTime = 1;
                                inf_theme = item;
                            }
                            if (inf_theme.startTime == 1) {
                                MusicMaterial material2 = new MusicMaterial();
                                material2.setId(inf_theme.id);
                                material2.setBundleName(inf_theme.path);
                                material2.setThumbnail(inf_theme.title);
                                material2.setSortIndex(5);
                                material2.setMusicId(inf_theme.type);
                                materialArrayList.add(material2);
                                inf_theme.setEffect(material2);
                            }
                            listItems.add(inf_theme);
                            // Records which ids were already added, so the downloaded pass below
                            // skips them. A duplicate id inside the JSON is still added twice.
                            themeList.put(Integer.valueOf(inf_theme.id), Integer.valueOf(inf_theme.id));



                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TimelineItem item_theme2 = new TimelineItem();
                item_theme2.id = 1;
                item_theme2.layer = FxManager.getThemeInfoInteger(1, 1);
                item_theme2.path = getResources().getString(FxManager.getThemeInfoInteger(1, 2).intValue());
                item_theme2.startTime = 0;
                listItems.add(item_theme2);
                if (len > 0) {
                    for (int j = 0; j < len; j++) {
                        TimelineItem inf2 = (TimelineItem) listItems_tmp.get(j);
                        if (!themeList.containsKey(Integer.valueOf(inf2.id))) {
                            listItems.add(inf2);
                        }
                    }
                    listItems_tmp.clear();
                }
                DeviceUtils.refreshMaterialStates(appContext, materialArrayList);
                return listItems;

            case 1:
                // Filter slots are fixed at 31. Slot i gets the icon and label of FxManager's id
                // for position i.
                iconIds = new int[31];
                labelIds = new int[31];
                int iconLen = iconIds.length;
                for (int i2 = 0; i2 < iconLen; i2++) {
                    int fxId = FxManager.getFxIdByPosition(i2);
                    iconIds[i2] = FxManager.getFxInfoInteger(fxId, 1);
                    labelIds[i2] = FxManager.getFxInfoInteger(fxId, 2);
                }
                break;
            case 2:
                iconIds = iconResIds;
                labelIds = labelResIds;

                break;
            case 3:
                iconIds = toolbarIconIds;
                labelIds = toolbarLabelIds;
                break;
        }
        for (int i3 = 0; i3 < iconIds.length; i3++) {
            TimelineItem item = new TimelineItem();
            item.layer = iconIds[i3];
            item.path = getResources().getString(labelIds[i3]);
            listItems.add(item);
        }
        return listItems;
    }

    /**
     * Despite the name, this pauses the player, its rendering and all services, and shows the play
     * button.
     */
    private void startPlayback() {
        this.videoPlayer.pause();
        this.videoPlayer.pauseRender();
        pauseAllServices();
        this.playButton.setVisibility(View.VISIBLE);

    }


    /**
     * Does nothing unless the timeline is enabled. The mute button's selected state mirrors
     * isSoundMute, and only the main track triggers a project save.
     */
    private void updateToggleButton(boolean isSoundMute, boolean isMain) {
        if (VideoEditorApplication.isTimelineEnabled) {
            MediaClip currentClipEntity = this.mediaDatabase.getCurrentClip();
            if (isSoundMute) {
                muteButton.setSelected(true);
            } else {
                muteButton.setSelected(false);
            }

            if (isMain) {
                saveProject();
            }
        }
    }

}
