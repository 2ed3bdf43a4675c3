/*
 * Shows a list of SongInfo records as rows, reusing row views through a holder kept in each row's
 * tag. getView inflates the row layout only when no recycled view is given and caches its child
 * views in MusicViewHolder. On every bind it writes the song's name, time and artist into both the
 * preload and the local text sections. setItems swaps in a new list and asks the view to redraw,
 * and a null list gives zero rows.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.model.SongInfo;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SongInfo> musicList;
    private int mode;

    public MusicListAdapter(Context context, ArrayList<SongInfo> musicList, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.musicList = musicList;
        this.mode = mode;
    }

    /**
     * Keeps the given list by reference and calls notifyDataSetChanged, so the attached view
     * re-queries getCount and rebinds the visible rows.
     */
    public void setItems(ArrayList<SongInfo> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as empty, so the view has no rows to request.
        return musicList != null ? musicList.size() : 0;
    }

    public Object getItem(int position) {
        return musicList != null ? musicList.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        MusicViewHolder musicViewHolder;
        // With no recycled row, the layout is inflated and its child views are looked up once; a
        // recycled row already carries its holder in its tag.
        if (contentView == null) {
            musicViewHolder = new MusicViewHolder();
            contentView = this.inflater.inflate(R.layout.adapter_single_music, null);
            musicViewHolder.playMarker = (Button) contentView.findViewById(R.id.bt_music_item_play_marker);
            musicViewHolder.preloadLayout = (LinearLayout) contentView.findViewById(R.id.preload_lay);
            musicViewHolder.preloadName = (TextView) contentView.findViewById(R.id.tx_music_item_preload_name);
            musicViewHolder.preloadTime = (TextView) contentView.findViewById(R.id.tx_music_item_preload_time);
            musicViewHolder.localLayout = (LinearLayout) contentView.findViewById(R.id.local_lay);
            musicViewHolder.localName = (TextView) contentView.findViewById(R.id.tx_music_item_local_name);
            musicViewHolder.localArtistTime = (TextView) contentView.findViewById(R.id.tx_music_item_local_artist_time);
            // Hidden only when the row is created; binds never touch its visibility, so recycled
            // rows keep it hidden.
            musicViewHolder.playMarker.setVisibility(View.GONE);
            contentView.setTag(musicViewHolder);
        } else {
            musicViewHolder = (MusicViewHolder) contentView.getTag();
        }
        SongInfo songInfo = this.musicList.get(position);
        musicViewHolder.preloadName.setText(songInfo.name);
        musicViewHolder.preloadTime.setText(songInfo.time);
        musicViewHolder.localName.setText(songInfo.name);
        // Artist and time are joined with two spaces, e.g. artist Band and time 3:20 give "Band
        // 3:20".
        musicViewHolder.localArtistTime.setText(String.format("%s  %s", songInfo.artist, songInfo.time));
        musicViewHolder.playMarker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        return contentView;
    }

    private class MusicViewHolder {
        Button playMarker;
        LinearLayout preloadLayout;
        TextView preloadName;
        TextView preloadTime;
        LinearLayout localLayout;
        TextView localName;
        TextView localArtistTime;
    }
}
