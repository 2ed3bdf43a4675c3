/*
 * Lists audio materials with name and duration, and lets the user preview one at a time or pick
 * one. Tapping a row stops the preview of the previously selected row. It then starts a new
 * AudioPreviewTask on the serial executor and stores it in downloadTasks under its material, so a
 * row bound again can reattach its views to that task. Durations are measured once per file path
 * with MediaPlayer and kept in a static cache shared by all instances. The add button passes the
 * material to the registered OnSoundActionListener.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.task.AudioPreviewTask;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class SoundPickerAdapter extends BaseAdapter
{
    /**
     * File path to duration from MediaPlayer.getDuration, in milliseconds; being static, it is
     * shared by every instance and entries are never removed.
     */
    public static Map<String, Integer> durationCache = new HashMap<String, Integer>();

    private Context context;
    private LayoutInflater inflater;
    private List<MusicMaterial> items;

    /**
     * One preview task per material, keyed by the material object; a new tap on the row replaces
     * the entry, and entries are never removed.
     */
    private HashMap<MusicMaterial, AudioPreviewTask> downloadTasks;

    /**
     * Position of the last tapped row, or -1 before any tap; used only to find the task to stop.
     */
    private int selectedPosition = -1;

    private OnSoundActionListener listener;

    public SoundPickerAdapter(Context context, ArrayList<MusicMaterial> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.downloadTasks = new HashMap<>();
        this.items = items;
    }

    public void setItems(List<MusicMaterial> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnSoundActionListener(OnSoundActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Looks up the task of the row selected so far, so it has to run before selectedPosition
     * changes; with no selection or no task it does nothing.
     */
    public void cancelSelectedTask()
    {
        if (selectedPosition >= 0)
        {
            MusicMaterial material = getItemAt(selectedPosition);
            AudioPreviewTask task = downloadTasks.get(material);

            if (task != null)
            {
                task.stopPlayback();
            }
        }
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return getItemAt(i);
    }

    public MusicMaterial getItemAt(int index)
    {
        // Returns null for an empty list or an index at or past the end; a negative index still
        // reaches items.get and throws.
        return items.size() > 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup)
    {
        SoundItemViewHolder viewHolder;

        // A recycled view is expected to carry the SoundItemViewHolder set when it was inflated
        // below.
        if (convertView != null)
        {
            viewHolder = (SoundItemViewHolder) convertView.getTag();
        }
        else
        {
            viewHolder = new SoundItemViewHolder();
            convertView = inflater.inflate(R.layout.adapter_material_audio_picker, viewGroup, false);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_sound_icon);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.addButton = (Button) convertView.findViewById(R.id.bt_add);

            convertView.setTag(viewHolder);
        }

        // Each bind resets the play icon to hidden with its animation drawable, so a recycled row
        // shows no other row's playing state unless its own task rebinds it below.
        viewHolder.playIcon.setVisibility(View.GONE);
        viewHolder.durationView.setVisibility(View.VISIBLE);
        viewHolder.playIcon.setImageResource(R.drawable.anim_sound_drawable);


        final MusicMaterial material = getItemAt(position);
        final AudioPreviewTask task = downloadTasks.get(material);

        final ImageView playIcon = viewHolder.playIcon;
        final ImageView iconView = viewHolder.iconView;

        final Button addButton = viewHolder.addButton;

        // Every bind overwrites these tags, with null when the material has no task, so a recycled
        // row drops the previous row's task.
        viewHolder.iconView.setTag(task);
        viewHolder.playIcon.setTag(task);
        viewHolder.addButton.setTag(task);
        viewHolder.durationView.setTag(task);

        if (task != null)
        {
            // Points a running task at this row's current views; the third view is passed as null.
            task.bindViews(viewHolder.playIcon, viewHolder.iconView, null);
        }

        viewHolder.title.setText(material.getFileName());

        String filePath=items.get(position).getAudioFilePath();
        // Example: the first bind of a file creates a MediaPlayer, reads for instance 65000 and
        // caches it, and later binds of that path skip the MediaPlayer. If create returns null,
        // nothing is cached and the measurement is tried again on the next bind.
        if(durationCache.containsKey(filePath)){
            int times=durationCache.get(filePath);
            String a=SystemUtility.getTimeMinSecFormt(times);
            viewHolder.durationView.setText(a);
        }else {
            Uri uri=Uri.parse(filePath);
            MediaPlayer mediaPlayer;
            if(uri!=null){
                mediaPlayer=MediaPlayer.create(context,uri);
                if(mediaPlayer!=null){
                    int times=mediaPlayer.getDuration();
                    mediaPlayer.release();
                    String a=SystemUtility.getTimeMinSecFormt(times);
                    viewHolder.durationView.setText(a);
                    durationCache.put(filePath,times);
                }
            }
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops the old preview while selectedPosition still points at the old row; this
                // row is then disabled and handed to the new task.
                cancelSelectedTask();

                selectedPosition = position;

                view.setEnabled(false);
                AudioPreviewTask task = new AudioPreviewTask(material, view, playIcon, iconView, addButton);
                downloadTasks.put(material, task);
                // SERIAL_EXECUTOR runs preview tasks one after another, not in parallel.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
            }
        });

        viewHolder.addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is disabled only for the synchronous listener call and enabled right
                // after; with no listener the tap has no effect.
                view.setEnabled(false);

                if (listener != null)
                {
                    listener.onAddClicked(SoundPickerAdapter.this, material);
                }

                view.setEnabled(true);
            }
        });

        return convertView;
    }

    private class SoundItemViewHolder
    {
        ImageView iconView;
        ImageView playIcon;

        TextView title;
        TextView durationView;

        Button addButton;
    }

    public interface OnSoundActionListener
    {
        public void onAddClicked(SoundPickerAdapter adapter, MusicMaterial sound);
    }
}
