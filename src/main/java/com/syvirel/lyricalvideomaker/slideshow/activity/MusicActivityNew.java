package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material.MusicConfigFragment;
import com.syvirel.lyricalvideomaker.util.MusicPlayer;

/**
 * Picks a song for the editor from the music on the device: the song played when tapped is
 * handed back with the result code the caller gave (extra RESULT_CODE), the song as "item".
 */
public class MusicActivityNew extends BaseActivity implements MusicPlayer.OnMusicSelectedListener {

    /** The list type of MusicConfigFragment: the device's own audio. */
    static final int TYPE_LOCAL = 1;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category_p4);
        mediaPlayer = new MediaPlayer();
        if (savedInstanceState == null) {
            MusicConfigFragment fragment = new MusicConfigFragment(this, mediaPlayer, listType());
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_material_category_p4, fragment).commit();
        }
    }

    int listType() {
        return TYPE_LOCAL;
    }

    @Override
    public void onMusicSelected(int requestCode, int resultCode, Intent data) {
        setResult(getIntent().getIntExtra("RESULT_CODE", resultCode), data);
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
