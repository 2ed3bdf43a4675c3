/*
 * Runs the music picker around one MusicConfigFragment and turns whatever it reports into this
 * activity's result. The pick, the mute state and the last answer live in static fields, so the
 * fragment, the static toggleOriginalVoice and cancelMusic entry points and a recreated instance
 * all see the same values. current points at the live instance so those static methods can reach
 * it. onCreate clears the statics on a fresh start and seeds the mute state from the project, and
 * onResume hands over a song picked in another app. Every path ends in answer, which builds the
 * result intent; onDestroy releases the player given to the fragment.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material.MusicConfigFragment;
import com.syvirel.lyricalvideomaker.model.SongInfo;
import com.syvirel.lyricalvideomaker.util.MusicPlayer;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/**
 * The editor's music screen: the music on the device, played when tapped; the song last tapped
 * (or picked in another app and taken by MusicConfigFragment.playSong) goes back with the result
 * code the caller gave (extra RESULT_CODE) as "item" (a SoundEntity, with the project back);
 * switching the clips' own sound off or on answers "isVideosMuteFlag" with the project and its new
 * state in "isVideosMute", the project field the switch starts from. The project goes back with
 * that state with a pick too. The music timeline (REQUEST_CODE 1) reads the pick from resultSound
 * instead, on result 0 with no data.
 */
public class MusicActivityNew extends BaseActivity implements MusicPlayer.OnMusicSelectedListener {

    /** The list type of MusicConfigFragment: the device's own audio. */
    static final int TYPE_LOCAL = 1;

    /** A song picked in another app, to be handed back when this screen shows again. */
    public static SongInfo pendingMusic;
    /** Set when the other app's picker has answered. */
    public static boolean isSelectFileAudio;
    /**
     * Whether the clips' own sound is off: seeded from the project's isVideosMute in onCreate,
     * flipped by toggleOriginalVoice, and written into the project by every answer.
     */
    private static boolean videoSoundMuted;
    /** The last sound picked, for a caller that gets no data back (result 0). */
    public static SoundEntity selectedSound;
    /** The same pick for the music timeline, with the clip, time and sounds the caller gave. */
    public static SoundEntity resultSound;
    /**
     * Copied from the caller's extras "editorClipIndex", "editorRenderTime" and "soundList" at
     * each song pick; they are 0, 0.0f or null when the caller gave none.
     */
    public static int resultClipIndex;
    public static float resultRenderTime;
    public static ArrayList<SoundEntity> resultSoundList;
    /**
     * Set in onCreate and onResume; onDestroy clears it only while it still points at the screen
     * being destroyed, so an older instance going away does not wipe a newer one.
     */
    private static MusicActivityNew current;
    /** The data last answered, given again when the screen is recreated. */
    private static Intent answered;

    /**
     * One player per screen instance; it is handed to the fragment and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    public static boolean isVideoSoundMuted() {
        return videoSoundMuted;
    }

    /** Removes or restores the clips' own sound, and tells the caller. */
    public static void toggleOriginalVoice() {
        // The flag flips even with no screen open; the new state then goes out only with the next
        // answer.
        videoSoundMuted = !videoSoundMuted;
        if (current != null) {
            // An Intent with no "item" sends answer down its mute-only branch.
            current.answer(new Intent());
        }
    }

    /** Leaves without music. */
    public static void cancelMusic() {
        if (current != null) {
            // The mute state is answered before finishing, so the caller still gets the project
            // with the switch as it now stands, even though no song was chosen.
            current.answer(new Intent());
            current.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category);
        current = this;
        // A fresh start clears what an earlier visit left in the statics; a recreation (saved
        // state present) keeps them.
        if (savedInstanceState == null) {
            pendingMusic = null;
            isSelectFileAudio = false;
            selectedSound = null;
            resultSound = null;
            resultSoundList = null;
            answered = null;
            MediaDatabase project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
            // With no project the clips' sound starts on.
            videoSoundMuted = project != null && project.isVideosMute;
        } else if (answered != null) {
            // A recreated activity starts with no result, so the last answer is set again with the
            // same code answer uses (default 1).
            setResult(getIntent().getIntExtra("RESULT_CODE", 1), answered);
        }
        // The player must exist before the fragment is built, because the fragment is given it.
        mediaPlayer = new MediaPlayer();
        // On recreation the fragment manager restores the fragment itself, so adding it here again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            MusicConfigFragment fragment = new MusicConfigFragment(this, mediaPlayer, TYPE_LOCAL);
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_material_category, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        // Both the flag and a song are needed; only the flag is cleared afterwards, while
        // pendingMusic stays set.
        if (isSelectFileAudio && pendingMusic != null) {
            // Refuses a file it can't use with its message; else lists, plays and answers the song.
            ((MusicConfigFragment) getSupportFragmentManager().findFragmentById(R.id.fl_material_category))
                    .playSong(pendingMusic);
        }
        // Cleared on every resume, so one answer from the other app is handed over at most once.
        isSelectFileAudio = false;
    }

    @Override
    public void onMusicSelected(int requestCode, int resultCode, Intent data) {
        // The fragment's request and result codes are not used; answer takes both codes from this
        // screen's own extras.
        answer(data);
    }

    private void answer(Intent data) {
        Object item = data.getSerializableExtra("item");
        // The project is read fresh from the launching intent on every answer and always goes back
        // with the current mute state, whichever branch follows.
        MediaDatabase project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (project != null) {
            project.isVideosMute = videoSoundMuted;
        }
        data.putExtra("serializableImgData", project);
        if (item instanceof SongInfo) {
            // The callers take the pick as a sound of the project, looped from the file's start,
            // its length read from the file as the editor reads its own music's (the list keeps
            // only a formatted time).
            SongInfo song = (SongInfo) item;
            int duration = song.duration;
            // MediaPlayer.create returns null when the file can't be opened; the length stored in
            // the SongInfo is then kept.
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(song.path));
            if (mp != null) {
                duration = mp.getDuration();
                // The player is released at once: it is only needed to read the length.
                mp.release();
            }
            SoundEntity sound = SoundEntity.createSoundEntity(song.name, song.path, 0, 0, duration,
                    duration, true, 50);
            data.putExtra("item", sound);
            selectedSound = sound;
            resultSound = sound;
            // These statics are written for every song pick, not only for request 1.
            resultClipIndex = getIntent().getIntExtra("editorClipIndex", 0);
            resultRenderTime = getIntent().getFloatExtra("editorRenderTime", 0.0f);
            resultSoundList = (ArrayList<SoundEntity>) getIntent().getSerializableExtra("soundList");
            // The request code extra defaults to 0, so only a caller that sets it to 1 takes this
            // branch.
            if (getIntent().getIntExtra("REQUEST_CODE", 0) == 1) {
                // The music timeline (request 1) takes the pick from the fields above, on result 0
                // with no data.
                setResult(RESULT_CANCELED);
                // Cleared so a recreation does not put an older data result back over this
                // canceled one.
                answered = null;
                return;
            }
        }
        // The callers take "isVideosMuteFlag" as "the clips' sound was switched, no pick": the
        // project then comes back with the new state in "isVideosMute".
        boolean muteOnly = !(item instanceof SongInfo);
        if (muteOnly) {
            data.putExtra("isVideosMute", videoSoundMuted);
        }
        data.putExtra("isVideosMuteFlag", muteOnly);
        // The result code defaults to 1 when the caller gave no "RESULT_CODE".
        setResult(getIntent().getIntExtra("RESULT_CODE", 1), data);
        answered = data;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        // Released after the fragment is gone from view; the player must not be used after this
        // point.
        mediaPlayer.release();
        super.onDestroy();
    }
}
