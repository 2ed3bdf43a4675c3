/*
 * Shows music materials by file name, with a remove button on each row, and deletes one after the
 * user confirms. getView binds each row and tags its button with the row position, and the shared
 * listener passes that position to confirmRemove. On confirmation, a background thread clears the
 * material's download record, task entry and state entry, posts a removal event, then deletes the
 * music file and its history entry. Meanwhile the UI thread removes the row from the list and
 * refreshes. getView can also blank a held row and slide neighbouring rows, using
 * createSlideAnimation.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;
import com.syvirel.lyricalvideomaker.database2.ImageLoader;
import com.syvirel.lyricalvideomaker.database.MusicHistoryDao;
import com.syvirel.lyricalvideomaker.event.EventCenter;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.tool.EmptyMarker;
import com.syvirel.lyricalvideomaker.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/********** Adapter listing music materials with a remove button **********/
public class MusicSettingAdapter extends BaseAdapter {

    private LayoutInflater inflater;    //for loading view
    public ImageLoader store;
    /**
     * Shared with the caller, because the constructor and setMaterials keep the given reference
     * and confirmRemove removes from it in place.
     */
    private List<MusicMaterial> materials;
    private Context context;
    private MusicMaterial currentItem= null;
    private int slideDistance;
    /**
     * History store for local music files, updated by path when a material is removed.
     */
    private MusicHistoryDao localFileStore;


    /**
     * Each remove button carries its row position as its tag. Taps are ignored while the confirm
     * dialog is showing, so dialogs do not stack.
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            final int position = (Integer) view.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                confirmRemove(position);
            }
        }
    };

    /**
     * Last dialog opened by confirmRemove, checked before opening another.
     */
    private Dialog confirmDialog = null;
	private List<MusicMaterial> items = new ArrayList<MusicMaterial>();

    public EmptyMarker callback = new EmptyMarker() {};

    public MusicSettingAdapter(Context context, List<MusicMaterial> data) {
        this.inflater = LayoutInflater.from(context);
        this.store = new ImageLoader(context);
        this.materials = data;
        this.context = context;
        localFileStore = new MusicHistoryDao(context);
    }
    /**
     * A null list is allowed and makes getCount report 0.
     */
    public void setMaterials(List<MusicMaterial> data) {
        this.materials = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (materials != null) ? materials.size() : 0;
    }

    public MusicMaterial getMaterial(int position) {
        // Throws for a null list or an out-of-range position.
        return materials.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean showAnimation = true;
    /**
     * -1 turns sliding off, 1 slides rows after holdPosition up by slideDistance, and 0 slides
     * rows before it down.
     */
    private int scrollDirection = -1;
    private int previousPosition = -1;
    /**
     * Row whose children are hidden while holdShown is false; -1 matches none.
     */
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean holdShown = false;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MusicViewHolder holder= new MusicViewHolder();

        // convertView is ignored and a new row is inflated on each call, so hidden children or
        // slides never leak into other positions.
        convertView = inflater.inflate(R.layout.adapter_music_setting_item, null);
        holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);

        if (animationEnabled)
        {
            DebugLog.logInfo("MusicSettingAdapter", "position == " + position);
            DebugLog.logInfo("MusicSettingAdapter", "holdPosition == " + holdPosition);
            // The held row keeps its height but shows neither name nor button.
            if (position == holdPosition && !holdShown) {
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }

            if (scrollDirection != -1)
            {
                // Example: with holdPosition 1 and scrollDirection 0, only row 0 slides down; with
                // scrollDirection 1, rows 2 and later slide up.
                if (scrollDirection == 1) {
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                }
                else if (scrollDirection == 0) {
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }
        if (materials != null)
        {
            // A position past the end leaves the row with default text and no listener.
            if (materials.size() > position)
            {
                currentItem = materials.get(position);
                holder.nameView.setText(currentItem.getFileName());

                // The tag is the position at bind time; the refresh after a removal rebinds all
                // rows with current positions.
                holder.removeButton.setTag(position);
                holder.removeButton.setOnClickListener(removeClickListener);
            }
        }
		return convertView;
    }

	private class MusicViewHolder {
        public Button removeButton;
        public TextView nameView;
	}

    private void confirmRemove(final int position) {
        // An out-of-range position does nothing.
        if (materials != null && position < materials.size()) {

            // Overwrites the row last bound by getView, and is used only to pick the dialog title.
            currentItem = materials.get(position);

            String title = "";
            // Sort indexes other than 1, 4 and 7 keep the starting title.
            switch (currentItem.getSortIndex()) {
                case 1:
                    title = context.getString(R.string.material_store_sticker_remove_confirm);
                    break;

                case 4:
                    title = context.getString(R.string.material_store_sound_effects_remove_confirm);
                    break;
                case 7:
                    title = context.getString(R.string.material_store_music_remove_confirm);
                    break;
            }

            confirmDialog = DialogUtils.showTipDialogWithOk(context,
                    title,
                    false,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            // Read by position at confirm time; getMaterial throws if the list has
                            // shrunk below position since the dialog opened.
                            final MusicMaterial music = getMaterial(position);
                            final int materialId = music.getId();
                            // Deletion runs off the UI thread; any exception is printed and
                            // swallowed, so the row still leaves the list below even if a step
                            // failed.
                            Thread deleteThread = new Thread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    try {
                                        VideoEditorApplication.getInstance().getDownloadManager().database.deleteByMaterialId(materialId);
                                        // The task list and state map are keyed by the material id
                                        // as a string.
                                        VideoEditorApplication.getInstance().getTaskList().remove("" + materialId);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + materialId);

                                        // notify listeners of the removed position (event 7 or 2)
                                        if (music.getSortIndex() == 3)
                                            EventCenter.getInstance().post(7, position);
                                        else
                                            EventCenter.getInstance().post(2, position);

                                        // delete the music file and its history entry
                                        String path = music.getMusicFilePath();
                                        // A null path makes the File constructor throw. The catch
                                        // then skips the history removal, though the event has
                                        // already been posted.
                                        File file = new File(path);
                                        if (file.exists())
                                            file.delete();

                                        // The history entry is keyed by the same path and is
                                        // removed even when the file was already gone.
                                        localFileStore.remove(path);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            deleteThread.start();
                            // Checked again because the list may have changed while the dialog was
                            // open.
                            if (position > -1 && position < materials.size())
                            {
                                materials.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
        }

    }

    /**
     * Moves the view from its own place to an absolute offset of toX, toY pixels over 100 ms.
     * setFillAfter keeps it at that offset once the animation ends.
     */
    public Animation createSlideAnimation(final int toX, final int toY) {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toY);
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(100);
        slide.setInterpolator(new AccelerateInterpolator());
        return slide;
    }

}
