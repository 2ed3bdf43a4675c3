/*
 * Builds its children in code: a horizontal header holding the hint text and a toggle button, then
 * a grid backed by a ClipSortAdapter. The adapter reports drags back through
 * ClipSortAdapter.ClipChangeListener. This view forwards those reports to the registered move
 * listener and, when that listener also implements ClipChangeListener, to it as well. A flag can
 * suppress layout requests while it is off.
 */
package com.syvirel.lyricalvideomaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.adapter.ClipSortAdapter;

import org.dradelor.videoeditor.database.MediaClip;

import java.util.List;

/**
 * The clip storyboard: a hint line with an expand button above a grid of the project's clips,
 * which the user can tap and drag into a new order. Moves go to the ClipMoveListener.
 */
public class StoryBoardView extends LinearLayout implements ClipSortAdapter.ClipChangeListener {

    private final TextView textBefore;
    private final Button expandButton;
    private final SortClipGridView gridView;
    private final ClipSortAdapter adapter;
    private ClipMoveListener moveListener;
    private ClipChangeListener changeListener;
    /**
     * While false, requestLayout calls are dropped, so changes in the children do not lay this
     * view out again until the flag is turned back on.
     */
    private boolean allowLayout = true;

    public StoryBoardView(Context context) {
        this(context, null);
    }

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        textBefore = new TextView(context);
        textBefore.setText(R.string.editor_clip_sort_hint);
        // Zero width with weight 1 lets the hint take all the width the button leaves.
        header.addView(textBefore, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        expandButton = new Button(context);
        expandButton.setText("+");
        // Hidden until a caller shows it through setBtnExpandVisible.
        expandButton.setVisibility(View.GONE);
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the grid between VISIBLE and GONE; a grid that is INVISIBLE becomes
                // VISIBLE.
                gridView.setVisibility(gridView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        header.addView(expandButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView = new SortClipGridView(context);
        gridView.setId(R.id.clipgridview);
        gridView.setNumColumns(4);
        adapter = new ClipSortAdapter(context);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        // Zero height with weight 1 makes the grid fill the height left below the header.
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    @Override
    public void requestLayout() {
        // Requests dropped while blocked are not queued, and setAllowLayout does not request a
        // layout, so after turning the flag back on the caller must request one itself.
        if (allowLayout) {
            super.requestLayout();
        }
    }

    public void setBtnExpandVisible(int visibility) {
        expandButton.setVisibility(visibility);
    }

    public void setTextBeforeVisible(int visibility) {
        textBefore.setVisibility(visibility);
    }

    public void setData(List<MediaClip> clips) {
        adapter.setClips(clips);
    }

    public SortClipGridView getSortClipGridView() {
        return gridView;
    }

    public ClipSortAdapter getSortClipAdapter() {
        return adapter;
    }

    public void setMoveListener(ClipMoveListener moveListener) {
        this.moveListener = moveListener;
        // A listener that implements both interfaces is also kept as changeListener; one that does
        // not leaves any earlier changeListener in place.
        if (moveListener instanceof ClipChangeListener) {
            this.changeListener = (ClipChangeListener) moveListener;
        }
    }

    @Override
    public void onClipMoved(ClipSortAdapter sortAdapter, int item1, int item2) {
        if (moveListener != null) {
            moveListener.onClipMoved(item1, item2);
        }
    }

    @Override
    public void onMoveFinished() {
        if (moveListener != null) {
            moveListener.onClipDragEnd(adapter.getSelectedClip());
        }
        if (changeListener != null) {
            changeListener.onClipsChanged();
        }
    }

    @Override
    public void onItemClicked(int position) {
    }

    /** Drag and move of a clip in the storyboard. */
    public interface ClipMoveListener {
        void onClipDragStart(MediaClip clip);

        void onClipDragEnd(MediaClip clip);

        void onClipMoved(int fromPosition, int toPosition);
    }

    /** The clip list was changed by the storyboard. */
    public interface ClipChangeListener {
        void onClipsChanged();
    }
}
