/*
 * Drives a grid of media clips that can be reordered, selected and deleted, with an add entry
 * (addMadiaClip == 1) kept at the end of the list. Each row view is built once and stored in
 * viewCache by position, ignoring convertView. notifyDataSetChanged drops that cache, moves the
 * add entry to the end and steps the selection off the last slot, so every change to clips has to
 * be followed by it. Drags call moveClip, which edits the list in place and reports to a
 * ClipChangeListener, and finishMove then closes the gesture.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.image.BitmapRotator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

public class ClipSortAdapter  extends BaseAdapter{

    private Context context;
    private ClipChangeListener listener;
    private View.OnClickListener clickListener;
    /**
     * Target index of the last moveClip; while pendingHide is set, getView hides the view it
     * builds at this position once.
     */
    private int dragTarget;//目标项
    private boolean keepVisible = false;
    public boolean pendingHide = false;
    public int lastIndex = -1;
    private boolean showDelete = true;
    private boolean selectable;
    /**
     * With 1, image rows hide the duration strip and video rows show it without the capture icon;
     * other values set a photo or video capture icon instead.
     */
    private int viewMode = 0;
    /**
     * -1 keeps the marker's layout background; any other value is used as a drawable resource.
     */
    private int markerBackground = -1;
    /**
     * Index of the last tap handed to clickListener, which receives only a view (or null) and
     * reads this through getClickedPosition.
     */
    private int clickedPosition = -1;

    /**
     * Held by reference from setClips, so placeholder reordering, moves and removals change the
     * caller's list too.
     */
    public List<MediaClip> clips;

    private DisplayMetrics displayMetrics ;
    private ImageLoader imageLoader;
    private FrameLayout.LayoutParams fullLayoutParams;
    private RelativeLayout.LayoutParams clipLayoutParams;
    private RelativeLayout.LayoutParams durationLayoutParams;

    /**
     * Maps a position to its built row view; an entry is reused as-is until it is removed, so a
     * state change reaches a row only after its entry is dropped.
     */
    private Map<Integer, View> viewCache;

    @Override
    public Object getItem(int position) {
        return getClip(position);
    }

    public ClipSortAdapter(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        imageLoader = new ImageLoader(context);
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // The screen width minus five spacings is split into four square cells: width 1080 and
        // spacing 8 give (1080 - 40) / 4 = 260 pixels, and with a margin of 10 the clip image is
        // 240 pixels square.
        int fullLen = (displayMetrics.widthPixels - spacing * 5) / 4;
        fullLayoutParams = new FrameLayout.LayoutParams(fullLen, fullLen);
        clipLayoutParams = new RelativeLayout.LayoutParams(fullLen - margin*2, fullLen - margin*2);
        clipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        durationLayoutParams = new RelativeLayout.LayoutParams(fullLen - margin*2, context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
        durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        durationLayoutParams.bottomMargin = margin;
        viewCache = new HashMap<Integer, View>();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    public void setClickedPosition(int clickedPosition) {
        this.clickedPosition = clickedPosition;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * Like setSelectable and setViewMode, this does not reset viewCache, so it reaches only rows
     * built after the next notifyDataSetChanged.
     */
    public void setMarkerBackground(int res) {
        markerBackground = res;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        // Delete button visibility is fixed when a row is built, so all rows are rebuilt here.
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * -1 means no selection.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (viewCache != null) {
            // Only the old and new selected rows leave the cache, and the base notify is called
            // directly, so other cached views are reused and the add entry is not moved.
            viewCache.remove(this.selectedPosition);
            viewCache.remove(selectedPosition);
        }
        this.selectedPosition = selectedPosition;

        super.notifyDataSetChanged();
    }

    public void setViewMode(int mode){
        this.viewMode = mode;
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewCache != null) {
            // A new map replaces the old one, so every row is rebuilt on the next layout pass.
            viewCache = new HashMap<Integer, View>();
        }

        if(clips != null && clips.size() > 0){
            // move the "add" placeholder to the end of the list
            for(int i = 0; i < clips.size(); i ++){
                if(clips.get(i).addMadiaClip == 1){
                    clips.remove(i);
                    clips.add(createAddPlaceholder());
                    // Setting i to the size ends the scan after the first add entry is moved; for
                    // example, [A, +, B] becomes [A, B, +].
                    i = clips.size();
                }
            }

            // A selection on the last entry, where the loop above puts the add entry, steps back
            // one: with four entries, 3 becomes 2.
            if(selectedPosition == clips.size() - 1)
                selectedPosition --;
        }

        super.notifyDataSetChanged();
    }

    /**
     * 平移选择框所在位置
     */
    public void shiftSelection(int num) {
        // Clamped at 0 only; at the top end, notifyDataSetChanged pulls a selection on the last
        // entry back by one.
        selectedPosition += num;
        if (selectedPosition < 0) selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setListener(ClipChangeListener listener) {
        this.listener = listener;
}

    public MediaClip getSelectedClip() {
        if (selectedPosition >= 0 && selectedPosition < clips.size())
            return getClip(selectedPosition);
        return null;
    }

    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    public MediaClip getClip(int position) {
        // Null for a null or empty list and for any out-of-range position, so probing -1 or past
        // the end gives null rather than throwing.
        return (clips != null && position >= 0 && clips.size() > 0 && clips.size() > position) ? clips.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ClipViewHolder{
        RelativeLayout subscribeLayout;
        ImageView clipImage;
        ImageView selectMarker;
        TextView indexText;
        ImageView deleteButton;
        TextView durationText;
        RelativeLayout videoLayout;
        ImageView captureIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClipViewHolder holder = null;
        View view = null;
        // convertView is ignored; a cached position returns its stored view, and otherwise a fresh
        // row is inflated and sized with the shared layout params.
        if(!viewCache.containsKey(position)){
            holder = new ClipViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.subscribeLayout = (RelativeLayout) view.findViewById(R.id.rl_subscribe);
            holder.clipImage = (ImageView) view.findViewById(R.id.clip_src);
            holder.selectMarker = (ImageView) view.findViewById(R.id.clip_select_marker);
            holder.indexText = (TextView) view.findViewById(R.id.clip_index);
            holder.deleteButton = (ImageView) view.findViewById(R.id.clip_del);
            holder.durationText = (TextView) view.findViewById(R.id.clip_durations);
            holder.videoLayout = (RelativeLayout) view.findViewById(R.id.clip_ln_video);
            holder.captureIcon = (ImageView) view.findViewById(R.id.clip_icon_capture);
            holder.subscribeLayout.setLayoutParams(fullLayoutParams);
            holder.clipImage.setLayoutParams(clipLayoutParams);
            holder.selectMarker.setLayoutParams(clipLayoutParams);
            holder.videoLayout.setLayoutParams(durationLayoutParams);

            if(markerBackground != -1)
                holder.selectMarker.setBackgroundResource(markerBackground);
            if (showDelete)
                holder.deleteButton.setVisibility(View.VISIBLE);
            else
                holder.deleteButton.setVisibility(View.GONE);
            if (selectable && selectedPosition == position)
                holder.selectMarker.setSelected(true);
            else
                holder.selectMarker.setSelected(false);
            MediaClip clip = getClip(position);
            if (clip != null) {
                // The add entry shows the add icon without delete button or duration, and it is
                // not put into viewCache, so it is inflated again on every getView call.
                if(clip.addMadiaClip == 1){
                    holder.clipImage.setImageResource(R.drawable.ic_clipedit_add);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    holder.videoLayout.setVisibility(View.GONE);
                }else{
                    String path = clip.path;


                    // An image is displayed through BitmapRotator from its path, or from
                    // video_rotate once its rotation was changed; loadThumbnail below also runs
                    // for it.
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {

                        //判断是否旋转过，没有旋转从path里面获取
                        if(!clip.rotate_changed) {
                            BitmapRotator.display(BitmapRotator.fromPath(path), holder.clipImage);
                        }
                        else {
                            BitmapRotator.display(clip.video_rotate, holder.clipImage);
                        }

                        if (viewMode == 1){
                            holder.videoLayout.setVisibility(View.GONE);
                        }
                        else{
                        holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_photo);
                    }

                        holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                    } else if(clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        try {

                            if (viewMode == 1){
                                holder.videoLayout.setVisibility(View.VISIBLE);
                                holder.captureIcon.setVisibility(View.GONE);
                            }
                            else
                                holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_video);

                            // A trimmed video shows its kept span, e.g. startTime 2000 and endTime
                            // 5000 format 3000; otherwise the whole duration is shown.
                            if (clip.endTime > clip.startTime) {
                                holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
                            }
                            else{
                                holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                            }
                        }catch (NumberFormatException e){
                            holder.durationText.setText( "00:00" );
                            e.printStackTrace();
                        }

                    }
                    imageLoader.loadThumbnail(path, clip.startTime, holder.clipImage, "sortclip", true);

                    // The index text shows the zero-based position, and the delete button carries
                    // it as the tag that itemClickListener reads.
                    holder.indexText.setText("" + position);
                    holder.deleteButton.setTag(position);
                    holder.deleteButton.setOnClickListener(itemClickListener);

                    // This is one-shot: the first build of the drag target after moveClip hides it
                    // and clears the flag, so later rebuilds show it.
                    if (pendingHide && position == dragTarget && !keepVisible) {
                        view.setVisibility(View.INVISIBLE);
                        pendingHide = false;
                    }

                    viewCache.put(position, view);
                }
            }
        } else {
            view = viewCache.get(position);
        }

        return view;
    }


    /**
     * Only position 0 is dispatched, and only when a ClipChangeListener is set; clickListener then
     * gets a null view and must read getClickedPosition.
     */
    public void triggerClick(int position) {
        if (position == 0) {
            if (listener != null) {
                if (clickListener != null) {
                    clickedPosition = position;
                    clickListener.onClick(null);
                } else if (listener != null)
                    listener.onItemClicked(position);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Position 0 is ignored here, the reverse of triggerClick, which acts on 0 alone.
            int position = (Integer) v.getTag();
            if (position != 0) {
                if (clickListener != null) {
                    clickedPosition = position;
                    clickListener.onClick(v);
                } else if (listener != null)
                    listener.onItemClicked(position);
            }
        }
    };

    /**
     * moveClip sets this and finishMove clears it, so onMoveFinished fires once per gesture and
     * only if something moved.
     */
    private boolean moved = false;
    /**
     * 替换
     */
    public void moveClip(int item1, final int item2) {
        
        // Dropping onto the add entry does nothing: no list change, listener call or rebuild.
        if(getClip(item2) != null && getClip(item2).addMadiaClip == 1)
            return;
        
        dragTarget = item2;
        MediaClip first = getClip(item1);
        
        // Moving up, the insert at item2 pushes the original one slot down: item1=3, item2=1
        // inserts at 1 and removes 4. The bounds check runs on the grown list.
        if (item2 != -1 && item1 >= item2) {
            clips.add(item2, first);
            if (item1 > -1 && item1 < clips.size()) {
                clips.remove(item1 + 1);
            }
        } else {
            // Moving down, the insert at item2 + 1 lies past item1, so the original is still at
            // item1. Example: item1=1, item2=3 inserts at 4 and removes 1. A target of -1 inserts
            // at 0, which shifts the original to item1 + 1.
            clips.add(item2 + 1, first);
            if (item1 > -1 && item1 < clips.size()) {
                clips.remove(item2 == -1 ? item1 + 1 : item1);
            }
        }
        pendingHide = true;

        moved = true;
        
        // The listener hears of the move after the list is reordered and before the rebuild.
        if (listener != null) listener.onClipMoved(ClipSortAdapter.this, item1, item2);
        
        notifyDataSetChanged();
    }

    /**
     * 替换结束，用于保存
     */
    public void finishMove() {
        
        if (moved && listener != null) listener.onMoveFinished();
        moved = false;
    }

    /**
     * 获取List<MediaClip>
     */
    public List<MediaClip> getClips() {
        return clips;
    }

    /**
     * 删除项
     */
    public void removeClip(int id) {

            // Ids at or past the end are skipped, but the rebuild still runs and puts the add
            // entry back at the end.
            if(clips != null && id < clips.size())
                clips.remove(id);

            notifyDataSetChanged();
    }


    public void setClips(List<MediaClip> clips) {
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    // 交换接口
    public interface ClipChangeListener {
        public void onClipMoved(ClipSortAdapter adapter, int item1, int item2);
        
        public void onMoveFinished();

        public void onItemClicked(int position);
    }

    /**
     * Builds the add entry, a MediaClip with null constructor arguments told apart only by
     * addMadiaClip = 1.
     */
    private MediaClip createAddPlaceholder(){
        MediaClip clip = new MediaClip(null, null);
        
        clip.addMadiaClip = 1;
        return clip;
    }

}
