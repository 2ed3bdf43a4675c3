/*
 * Backs a list of font choices where each name either stands for a downloaded font, drawn in its
 * own preview typeface, or is the "more_font" marker, drawn as a button that opens the font
 * category screen. setFonts fills the name and font lists. getView matches each name to a font by
 * the id derived from that font's local path. setSelectedPosition marks one row with a background
 * image. Preview typefaces arrive asynchronously from the font SDK and are applied only when the
 * callback's font number matches the row's font.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.slideshow.activity.ActivityLauncher;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends BaseAdapter {

    /**
     * -1 means no row shows the selected background.
     */
    private int selectedPosition = -1;
    private final Context context;

    private FontCenter fontCenter;
    private List<String> fontNames;
    private PopupWindow popupWindow;
    private List<Font> fonts;
    /**
     * Fixed pixel width given to each row's background, add button and label.
     */
    private int itemWidth;

    public FontListAdapter(Context context, int width, PopupWindow pop) {
        this.context = context;
        this.itemWidth = width;
        this.popupWindow = pop;
        this.fontCenter = FontCenter.getInstance();
        this.fontNames = new ArrayList<String>();
        this.fonts = new ArrayList<Font>();

    }

    @Override
    public int getCount() {
        return fontNames != null ? fontNames.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return getFontName(arg0);
    }

    public String getFontName(int arg0) {
        // Throws for a position outside fontNames.
        return this.fontNames.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Both lists are replaced with new copies, so later changes to the caller's lists are not
     * seen. The view refreshes each time, an empty or null name list leaving it empty.
     */
    public void setFonts(List<String> fontNames2, List<Font> fonts2) {
        if (fonts != null) {
            this.fonts = new ArrayList<Font>();
            fonts.addAll(fonts2);
        }
        if (fontNames != null) {
            fontNames = new ArrayList<String>();
        }
        if (fontNames2 != null && fontNames2.size() > 0) {
            this.fontNames.addAll(fontNames2);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FontViewHolder holder;
        // Rows are reused, and the holder kept in the view's tag saves looking up the children
        // again. Each bind sets the visibility of the button, label and background, so a recycled
        // row does not keep these from its previous position.
        if (view == null) {
            holder = new FontViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_my_font, null);
            holder.backgroundView = (ImageView) view.findViewById(R.id.itemImageBack);
            holder.addButton = (Button) view.findViewById(R.id.btn_add_more_font);
            // One LayoutParams instance is shared by all three children, giving each the same
            // fixed width, the same dimension-resource height and centre gravity.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth,//fixed width
                    context.getResources().getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
            layoutParams.gravity = Gravity.CENTER;
            holder.backgroundView.setLayoutParams(layoutParams);
            holder.addButton.setLayoutParams(layoutParams);
            holder.typeView = (TextView) view.findViewById(R.id.itemType);
            holder.typeView.setLayoutParams(layoutParams);
            view.setTag(holder);
        } else
            holder = (FontViewHolder) view.getTag();
        holder.backgroundView.setTag(position);

        String name = fontNames.get(position);
        Font font = null;

        // "more_font" is the marker entry that shows the add-more button instead of a font label.
        if (name.equals("more_font"))
        {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setTag("btn_add_more_font");
            holder.typeView.setVisibility(View.GONE);

        } else
        {
            // Linear search with no break, so if several fonts give the same id the last one wins.
            // With no match, font stays null and the label text is not set.
            for (int i = 0; i < fonts.size(); i++)
                if (FontIdUtil.getFontId(fonts.get(i).getFontLocalPath()).equals(name))
                    font = fonts.get(i);
            holder.addButton.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.VISIBLE);
            if (font != null){
                holder.typeView.setText(font.getFontName());
                applyPreviewTypeface(font, holder.typeView);
            }

        }

        // Set on every bind, even when the button is hidden. It opens the material category screen
        // for a result with request code 12, passing category index 7, type 1 and the font
        // category title.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Bundle addBundle = new Bundle();
                addBundle.putInt("categoryIndex", 7);
                addBundle.putString("categoryTitle", context.getString(R.string.material_category_font));
                addBundle.putInt("category_type", 1);
                ActivityLauncher.launchMaterialCategoryForResult(context, addBundle, 12);
            }
        });
        // Only the row at selectedPosition shows the background image.
        if (position == selectedPosition)
            holder.backgroundView.setVisibility(View.VISIBLE);
        else
            holder.backgroundView.setVisibility(View.GONE);

        return view;
    }

    class FontViewHolder {
        public ImageView backgroundView;
        public Button addButton;
        public TextView typeView;
    }

    protected void applyPreviewTypeface(final Font font, final TextView tv) {
        font.getPreviewTypeface(new FontTypefaceCallBack() {
            @Override
            public void onSuccess(String fontNo, Typeface typeface) {
                // The number check drops a typeface delivered for some other font. A failure
                // leaves the label in its current typeface.
                if (typeface != null && font.getFontIdNo().equals(fontNo)) {
                    tv.setTypeface(typeface);
                }
            }

            @Override
            public void onFailure(FailureInfo failureInfo) {

            }
        });
    }

}
