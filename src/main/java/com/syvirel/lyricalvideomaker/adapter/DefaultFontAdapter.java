/*
 * Lists font names in a RecyclerView, drawing each name in its own typeface and marking one row as
 * selected. setFonts and setSelected each replace their state and redraw every row, while
 * onCreateViewHolder and onBindViewHolder hand off to createHolder and bindFont. A click reaches
 * the ItemClickListener only if one was set before the row was bound, because bindClick attaches
 * the handler during binding.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;

import java.util.List;

public class DefaultFontAdapter extends RecyclerView.Adapter<DefaultFontAdapter.FontHolder> {
    private final Context context;
    private List<String> fonts;
    private ItemClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first font shows as selected before any call to setSelected.
     */
    private int selected = 0;

    public class FontHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public TextView fontText;

        public FontHolder(View itemView) {
            super(itemView);
            this.container = (FrameLayout) itemView.findViewById(R.id.fl_item);
            this.fontText = (TextView) itemView.findViewById(R.id.itemType);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int i);
    }

    /**
     * fonts starts null, so the list shows nothing until setFonts is called.
     */
    public DefaultFontAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        if (this.fonts == null) {
            return 0;
        }
        return this.fonts.size();
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        bindFont(holder, position);
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row gets the parent's layout params
        // while RecyclerView adds it itself.
        View v = this.inflater.inflate(R.layout.adapter_default_font, parent, false);
        FontHolder vh = new FontHolder(v);
        v.setTag(vh);
        return vh;
    }

    public void bindFont(FontHolder holder, int position) {
        String item = this.fonts.get(position);
        holder.fontText.setText(item);
        // The typeface is looked up by the same name string that is displayed.
        holder.fontText.setTypeface(VideoEditorApplication.getTypeface(item));
        // Set on each bind in both cases, since a recycled holder may carry the selected state
        // from another row.
        if (this.selected == position) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
        bindClick(holder);
    }

    protected void bindClick(final FontHolder holder) {
        // With no listener set, no click handler is attached, so rows bound earlier stay
        // unclickable until rebound.
        if (this.clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, giving the row's current index
                    // rather than the one it had when bound.
                    DefaultFontAdapter.this.clickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }
    }
}
