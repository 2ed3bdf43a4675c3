/*
 * Shows captured clip files as cells with a thumbnail, a duration and a delete button, each turned
 * to the current screen orientation. A duration comes first from the static cache keyed by path,
 * then from BitmapRotator.getDuration, and only when that is negative from a background
 * DurationTask that stores its result in the same cache. Deleting a cell removes the path from the
 * shared clips list, redraws, then calls the ClipListener. setOrientation stores the orientation,
 * rotation and animating flag that every getView passes on, and clears the flag half a second
 * later with a second redraw.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;
import com.syvirel.lyricalvideomaker.util.ScreenOrientation;
import com.syvirel.lyricalvideomaker.view.RotateViewGroup;
import com.obsavel.videoeditor.activity.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;

public class CaptureClipAdapter extends BaseAdapter {
    /**
     * Static, so a duration measured once is reused by every adapter instance in the process,
     * keyed by clip path.
     */
    public static Map<String, Integer> durationCache = new HashMap<>();
    public List<String> clips;
    /**
     * True only from setOrientation(..., true) until the delayed reset, so cells animate their
     * rotation just in that window.
     */
    private boolean animating = false;
    private Context context;
    /**
     * Created on the constructing thread, so the delayed reset in setOrientation runs on that
     * thread's looper.
     */
    Handler handler = new Handler();
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
    private ClipListener listener;
    private int rotation = 0;

    private class ClipHolder {
        RotateViewGroup rotateLayout;
        RelativeLayout subscribeLayout;
        ImageView thumbnail;
        ImageView deleteIcon;
        TextView durationText;
        LinearLayout videoLayout;
    }

    /**
     * Measures a clip's duration off the UI thread, then writes the formatted value into the
     * TextView given at creation.
     */
    private class DurationTask extends AsyncTask<String, Integer, Integer> {
        private TextView durationView;

        private DurationTask(TextView durationView) {
            this.durationView = durationView;
        }

        protected Integer doInBackground(String... params) {
            return computeDuration(params);
        }

        protected void onPostExecute(Integer result) {
            showDuration(result);
        }

        /**
         * Takes element 3 of the array from Tools.getVideoRealWidthHeight as the duration and
         * caches it before returning, so later binds of the same path skip the task.
         */
        protected Integer computeDuration(String... params) {
            String path = params[0];
            int duration = Tools.getVideoRealWidthHeight(path)[3];
            CaptureClipAdapter.durationCache.put(path, Integer.valueOf(duration));
            return Integer.valueOf(duration);
        }

        /**
         * If formatting throws, the text falls back to a fixed zero time instead of staying blank.
         */
        protected void showDuration(Integer d) {
            try {
                this.durationView.setText(SystemUtility.getTimeMinSecFormt(d.intValue()));
            } catch (Exception e) {
                e.printStackTrace();
                this.durationView.setText("00:00.0");
            }
        }
    }

    public interface ClipListener {
        void onChanged();

        void onClipRemoved(int i, String str);
    }

    public CaptureClipAdapter(Context c, List<String> clips, ClipListener listener) {
        this.context = c;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = new ImageLoader(this.context);
        this.clips = clips;
        this.listener = listener;
    }

    /**
     * The first notify redraws with the given animating value; the runnable then clears it after
     * 500 ms and redraws, so cells bound afterwards do not replay the animation.
     */
    public void setOrientation(ScreenOrientation orientation, int rotation, boolean animating) {
        this.orientation = orientation;
        this.animating = animating;
        this.rotation = rotation;
        notifyDataSetChanged();
        this.handler.postDelayed(new Runnable() {
            public void run() {
                CaptureClipAdapter.this.animating = false;
                CaptureClipAdapter.this.notifyDataSetChanged();
            }
        }, 500);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return this.clips != null ? this.clips.size() : 0;
    }

    public String getClip(int position) {
        return this.clips != null ? this.clips.get(position) : null;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ClipHolder holder;
        if (convertView == null) {
            holder = new ClipHolder();
            convertView = this.inflater.inflate(R.layout.adapter_capture_clip, null);
            holder.rotateLayout = (RotateViewGroup) convertView.findViewById(R.id.item_rotate_layout);
            holder.subscribeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_subscribe);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.clip_src);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.clip_del);
            holder.durationText = (TextView) convertView.findViewById(R.id.clip_duration);
            holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.clip_ln_video);
            convertView.setTag(holder);
        } else {
            holder = (ClipHolder) convertView.getTag();
        }
        // Applied on every bind because a recycled cell may still hold an older orientation.
        holder.rotateLayout.setOrientation(this.orientation, this.rotation, this.animating);
        final String path = this.clips.get(position);
        int duration;
        // Three steps: a cache hit is shown at once; otherwise BitmapRotator is asked, and a
        // negative answer hands the path to a DurationTask that fills the text later.
        if (durationCache.containsKey(path)) {
            duration = durationCache.get(path).intValue();
            holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
        } else {
            duration = BitmapRotator.getDuration(path);
            if (duration < 0) {
                new DurationTask(holder.durationText).execute(new String[]{path});
            } else {
                holder.durationText.setText(SystemUtility.getTimeMinSecFormt(duration));
                // Only non-negative results are cached here, so a path still unmeasured keeps
                // going to the task.
                durationCache.put(path, Integer.valueOf(duration));
            }
        }
        this.imageLoader.loadImage(path, holder.thumbnail, "sortclip", true);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // clips is the list passed to the constructor, removed in place, so the caller
                // sees the removal; the listener gets onChanged first, then onClipRemoved with the
                // position and path captured when this cell was bound.
                CaptureClipAdapter.this.clips.remove(position);
                CaptureClipAdapter.this.notifyDataSetChanged();
                if (CaptureClipAdapter.this.listener != null) {
                    CaptureClipAdapter.this.listener.onChanged();
                    CaptureClipAdapter.this.listener.onClipRemoved(position, path);
                }
            }
        });
        return convertView;
    }

    public Object getItem(int position) {
        return getClip(position);
    }
}
