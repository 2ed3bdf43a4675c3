/*
 * Lists installed fonts from the font SDK, drawing each name in its own preview typeface next to a
 * remove button. Fonts arrive through addFonts and leave either through clear() or through a
 * confirmed delete dialog, which deletes the font through the SDK and drops it from the list.
 * getView reuses rows through a holder stored as the view's tag. The typeface is applied later,
 * when the SDK's callback returns.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.util.DialogUtils;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.util.ArrayList;
import java.util.List;

public class FontSettingAdapter extends BaseAdapter {

    private ArrayList<Font> fonts = new ArrayList<>();

    /**
     * 删除字体确定对话框
     */
    private Dialog confirmDialog = null;

    private Activity activity;


    private FontCenter fontCenter;

    public FontSettingAdapter(Activity activity) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
    }

    @Override
    public int getCount() {
        return this.fonts != null ? this.fonts.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return fonts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // These final copies are captured by the click listener, which is replaced on every bind
        // so that a recycled row deletes the font it currently shows.
        final int position = i;
        final Font font = fonts.get(i);
        FontViewHolder holder = null;

        if (view == null) {
            holder = new FontViewHolder();

            view = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_title);
            holder.removeButton = (Button) view.findViewById(R.id.btn_remove_emoji_setting_item);

            view.setTag(holder);
        } else {
            holder = (FontViewHolder) view.getTag();
        }

        // Typeface loading is asynchronous: the name text is set right away and only restyled when
        // the callback delivers.
        FontSettingAdapter.this.loadPreviewTypeface(font, holder.nameView);

        holder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (null == confirmDialog || !confirmDialog.isShowing()) {
                    FontSettingAdapter.this.showDeleteConfirm(position, font);
                }
            }
        });

        holder.nameView.setText(font.getFontName()+ "");


        return view;
    }


    private void showDeleteConfirm(final int position, final Font font) {
        // Stale positions and a null font are ignored, so no dialog opens.
        if (fonts != null && position < fonts.size() && font != null) {

            String message = activity.getString(R.string.material_store_font_remove_confirm);
            confirmDialog = DialogUtils.showTipDialogWithOk(activity, message, false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The font is deleted through the SDK first, then removed from the list only
                    // if the index is still in range.
                    font.delete();
                    if (position > -1 && position < fonts.size())
                        fonts.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 设置预览字体
     *
     * @param font
     * @param textView
     */
    protected void loadPreviewTypeface(final Font font, final TextView textView) {
        font.getPreviewTypeface(new FontTypefaceCallBack() {

            @Override
            public void onSuccess(String fontIdNo, Typeface tface) {
                // Applies only a non-null typeface whose id matches the font the request was made
                // for; a failure leaves the current typeface as it is.
                if (tface != null && font.getFontIdNo().equals(fontIdNo)) {
                    textView.setTypeface(tface);
                }
            }

            @Override
            public void onFailure(FailureInfo fi) {
            }
        });

    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must refresh the list
     * afterwards; null or empty input is ignored.
     */
    public void addFonts(List<Font> fs) {
        if (fs != null && fs.size() > 0) {
            this.fonts.addAll(fs);
        }
    }

    /**
     * Like addFonts, this does not notify the list.
     */
    public void clear() {
        fonts.clear();
    }


    class FontViewHolder {

        TextView nameView;
        Button removeButton;
    }

}
