/*
 * A Fragment that lists music for a picker and plays the song the user taps. Its type picks the
 * source: 0 combines downloaded music materials with the preload list, TYPE_LOCAL reads the device
 * MediaStore, and TYPE_HISTORY reads recent entries from MusicHistoryDao. loadMusic builds the
 * list on a background thread and posts it to the handler, which installs it as musicList and
 * passes it to the adapter. Taps and playSong both tell the host activity through
 * OnMusicSelectedListener and play through a lazily built MusicPlayer. Songs picked in another app
 * come back in onActivityResult, are parsed by parseUri into a SongInfo whose fileState marks why
 * it can't be used, and are left in MusicActivityNew.pendingMusic.
 */
package com.syvirel.lyricalvideomaker.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.adapter.MusicListAdapter;
import com.syvirel.lyricalvideomaker.database.MusicHistoryDao;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.effect.StoragePaths;
import com.syvirel.lyricalvideomaker.model.SongInfo;
import com.syvirel.lyricalvideomaker.slideshow.activity.MusicActivityNew;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.ProgressWheelDialog;
import com.syvirel.lyricalvideomaker.tool.ResourceToastHelper;
import com.syvirel.lyricalvideomaker.tool.VideoEditorPrefs;
import com.syvirel.lyricalvideomaker.util.AudioFileUtil;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.syvirel.lyricalvideomaker.fileio.FileUtils;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.syvirel.lyricalvideomaker.util.MusicPlayer;
import com.syvirel.lyricalvideomaker.util.MusicPlayer.OnMusicSelectedListener;
import com.syvirel.lyricalvideomaker.util.TimeUtil;
import com.obsavel.videoeditor.activity.Tools;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

/**
 * 从不同来源获取音乐
 * 1。手机本地
 * 2。不带有独立空间的素材包和独立从素材库获取的
 * 3。外部apk
 */
@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {
    /**
     * Built in onCreateView, or again on an item tap or in playSong if missing, and set to null in
     * onDestroyView and onDestroy, so each new view gets a fresh player.
     */
    public MusicPlayer musicPlayer;
    public static final String musicPreloadDir = FileUtils.getRootDir() + "/music/preload/";
    private ArrayList<SongInfo> musicList = new ArrayList<SongInfo>();

    /**
     * Holds the keys from FontIdUtil.getKey for songs already listed; playSong checks it so a
     * picked song is appended only once. The value is always 1; only the key matters.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<String, Integer>();//要播放音乐路径
    /**
     * Set to true when the handler receives a load result, and reset in onAttach and onDestroyView
     * so the next time the fragment is visible it loads again.
     */
    private boolean dataLoaded = false;//资源已加载
    private Activity activity;
    private int type;
    private ListView listView;//列表
    private LinearLayout topBannerLayout;
    private MusicHistoryDao musicDatabase;
    private MusicListAdapter adapter;//列表适配器
    private LinearLayout openOtherAppLayout, noHistoryLayout;
    private LinearLayout cancelMusicLayout;
    private ProgressWheelDialog loadingDialog;
    private Button selectMusicButton, muteVideoButton;
    private TextView addMoreMusicText, musicListTitle;

    private MediaPlayer mediaPlayer;

    /**
     * Sort column used both for the MediaStore scan in loadLocalMusic and for the content query in
     * parseUri.
     */
    private String sortOrder = MediaStore.Audio.Media.TITLE;
    private MusicPlayer.OnMusicSelectedListener playerCallback;
    private boolean noneMode;

    /**
     * Preload metadata keyed by entry; each value maps keys such as isShow, fileName, artist,
     * songId, duration and musicName to strings, as read in buildPreloadList.
     */
    private Map<String, Map<String, String>> musicInfoMap;
    /**
     * Type 0 has no constant here; the code treats it as the material and preload source in
     * initViews, setUserVisibleHint, onResume and loadMusic.
     */
    private final int TYPE_LOCAL = 1, TYPE_HISTORY = 2, TYPE_OTHER = 3, TYPE_RESERVED = 4;

    public MusicConfigFragment() {

    }

    public MusicConfigFragment(Activity activity, MediaPlayer mediaPlayer, int type) {
        DebugLog.logInfo("MusicConfigFragment", type + "===> xxw initFragment");
        // The DAO is created here, so a fragment built with the empty constructor has a null
        // musicDatabase, and the MusicPlayer and history load get that null.
        musicDatabase = new MusicHistoryDao(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.type = type;
        this.type = 0;
    }

    public void setNoneMode(boolean noneMode) {
        this.noneMode = noneMode;
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.logInfo("MusicConfigFragment", type + "===> xxw onAttach");
        this.activity = activity;
        dataLoaded = false;
        // The host activity must implement OnMusicSelectedListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        playerCallback = (MusicPlayer.OnMusicSelectedListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        musicPlayer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        musicPlayer = null;
        // Clearing the flag makes setUserVisibleHint load the list again once a new view exists.
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo("MusicConfigFragment", type + " ===> xxw onCreateView");
        // onAttach normally sets activity already; getActivity is a fallback for when it has not.
        if (activity == null)
            activity = getActivity();
        // A new progress dialog is made for each view; loadMusic shows it and dismissLoading or
        // playSong hide it.
        loadingDialog = ProgressWheelDialog.createProgressDialog(activity);

        View view = inflater.inflate(R.layout.fragment_music_local, container, false);

        initViews(view);

        //初始化
        if (musicPlayer == null)
            musicPlayer = new MusicPlayer(activity, mediaPlayer, (OnMusicSelectedListener) activity, musicDatabase);

        return view;
    }


    public void initViews(View view) {
        topBannerLayout = (LinearLayout) view.findViewById(R.id.ll_music_top_banner);
        noHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_no_music_history);

        // The history tab hides the banner and binds none of the select, mute or cancel controls,
        // so those fields stay null for that type.
        if (type != TYPE_HISTORY) {
            openOtherAppLayout = (LinearLayout) view.findViewById(R.id.ll_OpenOtherApp_music);
            selectMusicButton = (Button) view.findViewById(R.id.select_music_button);
            muteVideoButton = (Button) view.findViewById(R.id.mute_video_button);

            cancelMusicLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_music);
            final LinearLayout muteVideoLayout = (LinearLayout) view.findViewById(R.id.ll_MuteVideoSound_New);

            TextView muteText = (TextView) view.findViewById(R.id.mute_videosound_text);
            ImageView muteIcon = (ImageView) view.findViewById(R.id.iv_mute_video_sound);

            // The mute label reflects static state held by MusicActivityNew, which
            // toggleOriginalVoice below changes.
            if (MusicActivityNew.isVideoSoundMuted()) {
                muteIcon.setImageResource(R.drawable.bg_mulitmusic_recover);
                muteText.setText(R.string.restore_videos_original_voice);
                muteVideoButton.setText(R.string.restore_videos_original_voice);
            } else {
                muteText.setText(R.string.remove_videos_original_voice);
                muteVideoButton.setText(R.string.remove_videos_original_voice);
            }

            // In none mode the clear-music entry is shown with its alternate icon and white text.
            if (noneMode) {
                ImageView iv = (ImageView) view.findViewById(R.id.iv_mulitmusic_none);
                iv.setImageResource(R.drawable.bg_mulitmusic_none);

                TextView tv = (TextView) view.findViewById(R.id.tv_clear_music);
                tv.setTextColor(getResources().getColor(R.color.white));
            }
            addMoreMusicText = (TextView) view.findViewById(R.id.tv_add_more_music);
            musicListTitle = (TextView) view.findViewById(R.id.tv_music_list_title);

            //打开其他应用选择音频
            selectMusicButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        ResourceToastHelper.showWithDuration(activity.getString(R.string.add_music_from_other_app), -1, Toast.LENGTH_LONG);

                        //当前选中的音频项置空
                        MusicActivityNew.pendingMusic = null;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("audio/*");
                        // Request code 1002 is the one onActivityResult handles.
                        startActivityForResult(intent, 1002);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelMusicLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MusicActivityNew.cancelMusic();
                }
            });

            muteVideoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MusicActivityNew.toggleOriginalVoice();
                }
            });
            // For local music the banner points to picking from another app; for type 0 it only
            // gets the preload title.
            if (type == TYPE_LOCAL) {//手机本地音频
                topBannerLayout.setVisibility(View.VISIBLE);
                addMoreMusicText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
                musicListTitle.setText(getResources().getString(R.string.music_local));//本地音乐
                openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            } else if (type == 0) {
                topBannerLayout.setVisibility(View.VISIBLE);
                musicListTitle.setText(getResources().getString(R.string.music_preload));//内置音频
            }

        } else {
            topBannerLayout.setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(R.id.choosevideo_listview);
        if (activity != null) {
            // The adapter starts with no items; the handler or playSong fills it later with
            // setItems.
            adapter = new MusicListAdapter(activity, null, type);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int pos,
                                    final long id) {
                DebugLog.logInfo("cxs", "listView - press position " + pos);
                // pos indexes musicList directly, which only matches the rows if the adapter holds
                // the same list; the handler and playSong always pass musicList to setItems for
                // that reason.
                final SongInfo song = musicList.get(pos);
                Intent intent = new Intent();
                intent.putExtra("item", song);

                if (playerCallback == null && activity != null)
                    playerCallback = (OnMusicSelectedListener) activity;

                if (playerCallback != null)
                    playerCallback.onMusicSelected(0, 1, intent);
                //初始化
                if (musicPlayer == null && activity != null && mediaPlayer != null)
                    musicPlayer = new MusicPlayer(activity, mediaPlayer, (OnMusicSelectedListener) activity, musicDatabase);
                if (musicPlayer != null) {
                    musicPlayer.setSong(song);
                    // The shared MediaPlayer is set again before each play, so playback always
                    // goes through the instance given at construction.
                    musicPlayer.setMediaPlayer(mediaPlayer);
                    musicPlayer.play();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logInfo("MusicConfigFragment", type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logInfo("MusicConfigFragment", type + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!dataLoaded) {
                // If the fragment isn't attached yet, nothing is loaded and dataLoaded stays
                // false, so the next visible hint tries again.
                if (activity == null) {
                    if (getActivity() == null)
                        return;
                    activity = getActivity();
                }
                // Type 0 is skipped here because onResume loads it every time.
                if (type != 0)
                    loadMusic();
            }
        } else {
            // Hiding the tab stops the shared player only after a list has been loaded.
            if (dataLoaded && mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadMusic() {
        // The dialog is shown only while the activity is alive; the load thread starts in either
        // case.
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (loadingDialog != null)
                loadingDialog.show();
        }
        // The list is built off the main thread because MediaStore queries and MediaPlayer probes
        // can be slow; the result comes back through the handler, which is tied to the looper of
        // the thread that constructed the fragment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<SongInfo> loaded = null;
                    switch (type) {
                        case 0://素材库音乐和内置音乐
                            // A new list is built rather than the current one cleared. The handler
                            // then installs this new instance and passes it to the adapter, so item
                            // clicks and the adapter index the same list.
                            loaded = new ArrayList<SongInfo>();
                            // Fetches the downloaded materials from the download manager's
                            // database; each one gives a file name and a music file path.
                            List<MusicMaterial> listMusic = VideoEditorApplication.getInstance().getDownloadManager()
                                    .database.getDownloadedMaterials(7);
                            for (int k = 0; k < listMusic.size(); k++) {
                                MusicMaterial xzqMat = listMusic.get(k);
                                String name = xzqMat.getFileName();//名字
                                final String filePath = xzqMat.getMusicFilePath();//路径
                                if (TextUtils.isEmpty(filePath))
                                    continue;
                                //过滤非音频文件
                                if (!AudioFileUtil.isAudioFile(filePath)) {
                                    continue;
                                }

                                int duration = 0;
                                try {
                                    // Each material is opened once only to read its duration. A
                                    // null player or an exception skips the file, so unreadable
                                    // materials are left out of the list.
                                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(filePath));
                                    if (mp == null)
                                        continue;
                                    duration = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                SongInfo song = new SongInfo();
                                song.name = name;
                                song.artist = "artist";
                                // The duration in milliseconds is formatted for display; songId is
                                // 0 for every downloaded material.
                                song.time = SystemUtility.getTimeMinSecFormt(duration);
                                song.albumArtist = "artist";
                                song.express = "";
                                song.musicName = name;
                                song.musicUser = "artist";
                                song.songId = Long.parseLong("0");
                                song.albumId = 0;
                                song.path = filePath;
                                song.type = false;
                                song.isplay = false;

                                loaded.add(song);
                            }
                            // The preload metadata is fetched again on each load, and the preload
                            // songs are appended after the downloaded ones.
                            musicInfoMap = VideoEditorApplication.getPreloadMusicInfo();
                            loaded.addAll(buildPreloadList());
                            break;
                        case TYPE_LOCAL:
                            loaded = loadLocalMusic();
                            break;
                        case TYPE_HISTORY:
                            // Recent history entries come from the DAO with arguments 0 and 50;
                            // the loop below only logs each entry's last_time.
                            loaded = musicDatabase.listRecent(0, 50);
                            for (int i = 0; i < loaded.size(); i++) {
                                DebugLog.logInfo("MusicConfigFragment", "--->" + loaded.get(i).last_time);
                            }
                            break;
                    }
                    // Message 1 carries the built list. loaded is still null for a type with no
                    // case here, and the handler then keeps the previous list.
                    handler.obtainMessage(1, loaded).sendToTarget();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure during the load, such as a non-numeric songId in the preload
                    // data, ends here and only closes the dialog.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void dismissLoading() {
        // Dismissing only while the activity is alive and the dialog is showing avoids touching a
        // dialog whose window is gone.
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity) && loadingDialog != null
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logInfo("MusicConfigFragment", type + "===>onResume");
        // The type 0 list is rebuilt on every resume, not only the first time the tab becomes
        // visible.
        if (type == 0) {
            loadMusic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logInfo("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + type);

        switch (requestCode) {
            case 1002:
                // The flag is set even when the picker returns no data, for example when the user
                // cancels.
                MusicActivityNew.isSelectFileAudio = true;
                if (data != null) {
                    Uri uri = data.getData();
                    // The parsed song is only stored for the host activity; it is not played or
                    // added to the list here.
                    final SongInfo song = parseUri(uri);

                    MusicActivityNew.pendingMusic = song;
                }
                break;
        }
    }

    //播放音频
    public void playSong(SongInfo song) {
        if (song == null)
            return;
        switch (song.fileState) {
            case 1:
                ResourceToastHelper.showResIdWithDuration(R.string.unsupport_audio_format, -1, Toast.LENGTH_LONG);
                break;
            case 2:
                ResourceToastHelper.showResIdWithDuration(R.string.music_time_short, -1, Toast.LENGTH_LONG);
                break;
            case 3:
                ResourceToastHelper.showResIdWithGravity(R.string.unsupport_audio_format, Gravity.NO_GRAVITY);
                break;
            case 4:
                ResourceToastHelper.showResIdWithDuration(R.string.unsupport_audio_format, -1, Toast.LENGTH_LONG);
                break;
            default: {
                if (song.path != null) {
                    DebugLog.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + song.duration + " musicPath:" + song.path);
                    TimeUtil.startTimer();
                    // The file is validated with the temp dir as a work area and the check is
                    // timed for the log; a result of 0 shows a tip dialog and skips both listing
                    // and playback.
                    int musicValid = Tools.AudioIsValidOrNot(song.path,
                            StoragePaths.getTempDir());
                    DebugLog.logInfo("MusicConfigFragment", "setOtherAppMusicPlay() musicValid:" + (musicValid == 1) + " checkedTime:" + TimeUtil.getElapsedTime());
                    if (musicValid == 0) {
                        DialogUtils.showSimpleTipDialog(activity, activity
                                .getString(R.string.select_music_cannot_support_tip), true);
                        DebugLog.logInfo("cxs", "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                        break;
                    }
                }

                // Dedup uses the derived key rather than the raw path, so a song already listed,
                // for example by loadLocalMusic, is played but not appended again.
                String filePath = FontIdUtil.getKey(song.path);
                if (!addedPaths.containsKey(filePath)) {
                    addedPaths.put(filePath, 1);
                    musicList.add(song);
                    adapter.setItems(musicList);
                }

                if (playerCallback == null && activity != null)
                    playerCallback = (OnMusicSelectedListener) activity;

                if (playerCallback != null) {
                    Intent intent = new Intent();
                    intent.putExtra("item", song);
                    playerCallback.onMusicSelected(0, 1, intent);
                }
                //初始化
                if (musicPlayer == null && activity != null && mediaPlayer != null)
                    musicPlayer = new MusicPlayer(activity, mediaPlayer, (OnMusicSelectedListener) activity, musicDatabase);
                if (musicPlayer != null) {
                    // The loading dialog is closed before playback starts, and only while the
                    // activity is alive.
                    if (activity != null && !activity.isFinishing()	&& !VideoEditorApplication.isActivityDestroyed(activity)) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }

                    musicPlayer.setSong(song);
                    musicPlayer.play();
                }
            }
            break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://加载完成
                    dismissLoading();
                    // dataLoaded is set even for an empty result, so an empty tab doesn't reload
                    // on each visible hint.
                    dataLoaded = true;
                    if (msg.obj != null)
                        musicList = (ArrayList<SongInfo>) msg.obj;
                    // For an empty result the adapter is left as it was: local shows a toast,
                    // history shows its empty layout plus a toast, and type 0 shows nothing.
                    if (musicList == null || musicList.size() == 0) {
                        switch (type) {
                            case TYPE_LOCAL:
                                ResourceToastHelper.showWithDuration(activity.getString(R.string.nomusic_info), -1, Toast.LENGTH_LONG);
                                break;

                            case TYPE_HISTORY:
                                noHistoryLayout.setVisibility(View.VISIBLE);
                                ResourceToastHelper.showWithDuration(activity.getString(R.string.no_music_history), -1, Toast.LENGTH_LONG);
                                break;
                        }
                    } else {
                        adapter.setItems(musicList);
                    }
                    break;
                case 2:
                    dismissLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 解析Uri,获取其对应的媒体文件，如mp3,mp4
     *
     * @param uri
     */
    public SongInfo parseUri(Uri uri) {
        SongInfo song = new SongInfo();
        if (uri == null) {
            song.fileState = 3;
            return song;
        } else if (uri.toString().contains("file://")) {
            String[] split = uri.toString().split("file://");
            String path = URLDecoder.decode(split[1]);
            int indexName = path.lastIndexOf("/");
            String name = path.substring(indexName + 1, path.length());

            song.name = name;
            song.artist = activity.getString(R.string.no_artist);
            song.time = SystemUtility.getTimeMinSecFormt(0);
            song.duration = 0;
            song.albumArtist = "";
            song.express = "";
            song.musicName = name;
            song.musicUser = activity.getString(R.string.no_artist);
            song.songId = 0;
            song.albumId = 0;
            song.path = path;
            song.type = false;
            song.isplay = false;

            // State 0 needs the path to be an audio file in a supported format; anything else
            // becomes 1.
            if (AudioFileUtil.isAudioFile(path) && AudioFileUtil.isSupportedAudio(path))
                song.fileState = 0; //可播放
            else
                song.fileState = 1;

            return song;
        }

        Cursor cursor = null;
        try {
            // Any other URI is queried through the content resolver. A null cursor throws here,
            // and the catch turns that into state 3.
            cursor = activity.getContentResolver().query(uri, null, null, null, sortOrder);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // isLocal is false, so readCursor also rejects audio in formats that aren't
                // supported.
                song = readCursor(cursor, false);
            } else {
                song.fileState = 3;
            }
        } catch (Exception e) {
            song.fileState = 3;
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // The file-path fallback runs only when the song failed and has no name. readCursor sets
        // the name before its format and duration checks, so songs that failed with 2 or 4 there
        // keep their state.
        if (song.fileState != 0) {
            if (TextUtils.isEmpty(song.name)) {
                // The path is resolved from the URI instead; it is accepted only if the file
                // exists and is supported audio, which gives state 0 with a zero duration.
                String filePath = FileUtils.getPathFromUri(activity, uri);
                if (FileUtils.fileExists(filePath) && AudioFileUtil.isAudioFile(filePath)
                        && AudioFileUtil.isSupportedAudio(filePath)) {
                    int indexName = filePath.lastIndexOf("/");
                    String name = filePath.substring(indexName + 1, filePath.length());
                    song.name = name;
                    song.artist = activity.getString(R.string.no_artist);
                    song.time = SystemUtility.getTimeMinSecFormt(0);
                    song.duration = 0;
                    song.albumArtist = "";
                    song.express = "";
                    song.musicName = name;
                    song.musicUser = activity.getString(R.string.no_artist);
                    song.songId = 0;
                    song.albumId = 0;
                    song.path = filePath;
                    song.type = false;
                    song.isplay = false;
                    song.fileState = 0;
                }
            }
        }
        return song;
    }

    private SongInfo readCursor(Cursor cursor, boolean isLocal) {
        SongInfo song = new SongInfo();
        String name, filePath, artist;
        long songId = 0;
        long albumId = 0;
        int duration = 0;
        try {
            // A cursor without the DATA column can't give a path, so the row is marked 1 right
            // away.
            if (cursor.getColumnCount() <= 0
                    || cursor.getColumnIndex(Media.DATA) == -1) {
                song.fileState = 1;
                return song;
            }

            filePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
            if (filePath == null || filePath.length() < 5) {
                song.fileState = 1;
                return song;
            }
            // The name defaults to the last path segment and is replaced by TITLE when that column
            // exists.
            int indexName = filePath.lastIndexOf("/");
            name = filePath.substring(indexName + 1, filePath.length());
            artist = activity.getString(R.string.no_artist);
            if (cursor.getColumnIndex(Media.TITLE) != -1)
                name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
            if (cursor.getColumnIndex(Media.ARTIST) != -1)
                artist = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
            if (cursor.getColumnIndex(Media.DURATION) != -1)
                duration = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
            if (cursor.getColumnIndex(Audio.Media._ID) != -1)
                songId = cursor.getLong(cursor.getColumnIndex(Audio.Media._ID));
            if (cursor.getColumnIndex(Audio.Media.ALBUM_ID) != -1)
                albumId = cursor.getLong(cursor.getColumnIndex(Audio.Media.ALBUM_ID));
            DebugLog.logInfo(null, "song_id=" + songId + "   album_id=" + albumId);
            // The MediaStore placeholder artist "<unknown>", or a null artist, is shown as the
            // localized no-artist text.
            if (artist == null || "<unknown>".equals(artist)) {
                artist = activity.getString(R.string.no_artist);
            }

            // Files named videoShowBgMusic with their own extension, and zero-byte files, are left
            // out of the list.
            if (filePath == null || filePath.endsWith("videoShowBgMusic." + FileUtils.getFileExtension(filePath))
                    || FileUtils.getFileSize(filePath) == 0) {
                song.fileState = 1;
                return song;
            }

            // The name is set before the checks that follow, so parseUri can tell these failures
            // apart from the earlier ones.
            song.name = name;
            // For local scans (isLocal true) only the audio-file check applies; URI picks must
            // also pass the supported-format check.
            if (!AudioFileUtil.isAudioFile(filePath)
                    || (!isLocal && !AudioFileUtil.isSupportedAudio(filePath))) {
                song.fileState = 4;
                return song;
            }

            // A zero duration from MediaStore is probed with MediaPlayer.create. If that throws, a
            // manual setDataSource and prepare is tried, and failing both gives state 4.
            if (duration == 0) {
                try {
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(filePath));
                    if (mp != null) {
                        duration = mp.getDuration();
                        mp.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(filePath);
                        mp.prepare();
                        duration = mp.getDuration();
                        mp.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        song.fileState = 4;
                        return song;
                    }
                }
            }

            // Anything under 1000 ms is too short; for example a 800 ms clip gets state 2.
            if (duration < 1000) {
                song.fileState = 2;
                return song;
            }

            // The display fields and path are filled only after every check passes; rejected rows
            // keep just the state and, after the earlier checks, the name.
            song.artist = artist;
            song.time = SystemUtility.getTimeMinSecFormt(duration);
            song.duration = duration;
            song.albumArtist = artist;
            song.express = "";
            song.musicName = name;
            song.musicUser = artist;
            song.songId = songId;
            song.albumId = albumId;
            song.path = filePath;
            song.type = false;
            song.isplay = false;

        } catch (Exception e) {
            e.printStackTrace();
            song.fileState = 4;
        }

        return song;
    }

    private ArrayList<SongInfo> loadLocalMusic() {
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        Cursor cursor = null;

        try {
            ContentResolver resolver = activity.getContentResolver();
            // Queries every column of external audio, sorted by title; a null cursor throws and
            // the caught exception yields the list built so far.
            cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            // The cursor starts before the first row, so moveToNext on each pass visits rows 0
            // through count-1.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                SongInfo song = readCursor(cursor, true);
                // Only rows that pass every check are listed; their keys go into addedPaths so a
                // later playSong of the same file doesn't add a duplicate.
                if (song.fileState == 0) {
                    String filePath = FontIdUtil.getKey(song.path);
                    if (!addedPaths.containsKey(filePath)) {
                        addedPaths.put(filePath, 1);
                    }

                    list.add(song);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    private ArrayList<SongInfo> buildPreloadList() {
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();

        if (musicInfoMap == null)
            musicInfoMap = VideoEditorApplication.getPreloadMusicInfo();

        list.clear();
        boolean isInitPlay = false;

        // Iteration follows the map's key order, and that order becomes the list order.
        for (String key : musicInfoMap.keySet()) {
            Map<String, String> map = musicInfoMap.get(key);
            // Entries that are empty, or whose isShow isn't "1", are left out.
            if (map == null || map.size() == 0 || !map.get("isShow").equals("1"))
                continue;
            String fileName = map.get("fileName");
            String artist = map.get("artist");
            String songId = map.get("songId");
            // duration and songId are parsed from strings; non-numeric values throw, and loadMusic
            // catches that and sends message 2.
            int duration = Integer.valueOf(map.get("duration"));
            String musicName = map.get("musicName");

            String filePath = StoragePaths.getPreloadMusicDir() + fileName;
            // The first missing preload file resets a saved preference and asks the application to
            // copy the preload materials. isInitPlay limits this to once per call, and the song is
            // listed even though its file is missing.
            if (!isInitPlay && !new File(filePath).exists()) {
                VideoEditorPrefs.setSaveMusicThemeRaw(activity, false, DeviceInfo.getVersionCode(activity));
                ((VideoEditorApplication) getActivity().getApplicationContext()).copyPreloadMaterials(true, false, false, false, false);

                isInitPlay = true;
            }

            SongInfo song = new SongInfo();
            song.name = musicName;
            song.artist = artist;
            song.time = SystemUtility.getTimeMinSecFormt(duration);
            song.albumArtist = "";
            // Here express holds the display name and musicName holds the file name, unlike the
            // other sources, which put the display name in musicName.
            song.express = musicName;
            song.musicName = fileName;
            song.musicUser = artist;
            song.songId = Long.parseLong(songId);
            song.albumId = 0;
            song.path = filePath;
            song.type = false;
            song.isplay = false;
            list.add(song);
        }

        return list;
    }
}
