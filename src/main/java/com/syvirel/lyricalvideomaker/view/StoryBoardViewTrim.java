/*
 * Holds a single four-column grid filled from a ClipTrimAdapter, which reports taps and moves back
 * to this view. A tap removes that piece from the adapter and then hands it to the delete
 * listener. Children are not laid out until setAllowLayout(true), which also requests a fresh
 * layout.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvirel.lyricalvideomaker.adapter.ClipTrimAdapter;

import org.dradelor.videoeditor.database.MediaClipTrim;

import java.util.List;

/**
 * The storyboard of the multi-clip trim: the picked pieces in a sortable grid, each with a delete
 * button. Layout waits until the screen allows it, once it knows the height it may take.
 */
public class StoryBoardViewTrim extends LinearLayout implements ClipTrimAdapter.ClipTrimListener {

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClipTrim clip);
    }

    private SortClipGridViewTrim gridView;
    private ClipTrimAdapter adapter;
    private OnDeleteClipListener deleteListener;
    /**
     * Starts false, so onLayout places nothing until a caller allows it.
     */
    private boolean allowLayout = false;

    public StoryBoardViewTrim(Context context) {
        super(context);
        init(context);
    }

    public StoryBoardViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        gridView = new SortClipGridViewTrim(context);
        gridView.setNumColumns(4);
        adapter = new ClipTrimAdapter(context);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<MediaClipTrim> clips) {
        adapter.setClips(clips);
    }

    public SortClipGridViewTrim getSortClipGridView() {
        return gridView;
    }

    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        deleteListener = listener;
    }

    public void setAllowLayout(boolean allow) {
        allowLayout = allow;
        // A layout request is needed here because the layout passes skipped while blocked are not
        // replayed.
        if (allow) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While blocked, the children keep whatever position they had, or none; measuring still
        // happens as usual.
        if (allowLayout) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /** A delete tap on a piece: it leaves the storyboard and the listener is told. */
    @Override
    public void onItemClicked(int position) {
        MediaClipTrim clip = adapter.getClip(position);
        // A null clip ends the tap without removing anything or telling the listener.
        if (clip == null) {
            return;
        }
        // Removed before the listener runs, so the listener already sees an adapter without this
        // piece.
        adapter.removeClip(position);
        if (deleteListener != null) {
            deleteListener.onDeleteClip(clip);
        }
    }

    @Override
    public void onClipMoved(ClipTrimAdapter adapter, int item1, int item2) {
    }
}
