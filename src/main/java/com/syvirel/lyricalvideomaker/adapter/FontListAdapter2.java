/*
 * Feeds a list of font materials into an Android list, showing each font's name in its own preview
 * typeface next to download controls that follow the font SDK's download state. Each getView call
 * builds a new row and a FontDownloadHolder, which both keeps the row's views and is registered
 * with FontCenter as the download listener, so progress, pause, failure and success callbacks
 * redraw that row. boundHolders keeps the last holder per font ID so the stale one can be
 * unregistered when the same font is bound again. Each row's FontDownloadClickListener starts or
 * pauses the download. In mode 1, a tap on a local font's state icon sends the font back as the
 * activity result. Materials with volume 1 skip the font layout and go to bindAdViews instead.
 */
package com.syvirel.lyricalvideomaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.material2.MusicMaterial;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.FontIdUtil;
import com.syvirel.lyricalvideomaker.view.ProgressPieView;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter itself listens only to the state icons; download buttons each get their own
 * FontDownloadClickListener per row.
 */
public class FontListAdapter2 extends BaseAdapter implements OnClickListener{

    private FontCenter fontCenter;
    private Activity activity;
    /**
     * Selects row behaviour: 0 shows the finished icon for local fonts, any other value shows the
     * add icon, and only 1 lets a tap on that icon return the font.
     */
    private int mode;
    private ArrayList<MusicMaterial> fonts = new ArrayList<>();
    /**
     * Maps a font ID number to the holder most recently bound for it; entries are replaced on
     * rebind, never removed, and clearFonts leaves them in place.
     */
    private HashMap<String, FontDownloadHolder> boundHolders = new HashMap<>();
    public FontListAdapter2(Activity activity, int mode) {
        this.activity = activity;
        fontCenter =  FontCenter.getInstance();
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Font font = fonts.get(position).getFont();
        FontDownloadHolder tag = new FontDownloadHolder();

        View layout = View.inflate(activity, R.layout.adapter_font_list_item, null);
        tag.itemLayout = layout.findViewById(R.id.fl_material_material_item);
        tag.titleText = layout.findViewById(R.id.tv_title);
        tag.downloadButton = layout.findViewById(R.id.btn_download_material_item);
        tag.stateIcon = layout.findViewById(R.id.iv_download_state_material_item);
        tag.stateIcon.setOnClickListener(this);
        tag.progressView = layout.findViewById(R.id.progressPieView_material_item);
        tag.progressView.setShowImage(false);

        tag.adContainer = layout.findViewById(R.id.fl_ad_material_item);
        tag.adLayout = layout.findViewById(R.id.rl_ad);
        tag.adCover = layout.findViewById(R.id.iv_ad_cover_material_item);
        tag.adName = layout.findViewById(R.id.tv_ad_name_material_item);
        tag.adPaper = layout.findViewById(R.id.tv_ad_paper_material_item);
        tag.adAction=layout.findViewById(R.id.btn_ad_action_material_item);
        tag.setFont(font);

        // A volume-1 material is not drawn as a font: the font layout is hidden, no title or click
        // listener is set, and the views go to bindAdViews.
        if(fonts.get(position).getVolume()==1){
            tag.itemLayout.setVisibility(View.GONE);
            bindAdViews(tag.adContainer, tag.adCover, tag.adName, tag.adPaper);
        }else{
            tag.itemLayout.setVisibility(View.VISIBLE);
            tag.adContainer.setVisibility(View.GONE);
            // Starts an asynchronous typeface load; the title text is set further down and the
            // typeface is applied whenever its callback arrives.
            applyPreviewTypeface(tag, font, tag.titleText);

            // The status is read once here; it decides both the starting look of the row and the
            // click listener's first decision.
            FontStatus status = font.getFontState();
            // The holder last bound for this font is removed before any add, so a font is not
            // left with listeners from stale rows. Only local fonts skip the add.
            FontDownloadHolder previous = boundHolders.put(font.getFontIdNo(), tag);
            if (previous != null) {
                FontCenter.getInstance().removeDownloadFontListener(previous.getFont(), previous);
            }
            tag.setFont(font);
            // Local fonts get no listener; the button and pie are hidden and the icon matches what
            // successed shows after a download finishes.
            if (status == FontStatus.LOCAL) {
                tag.downloadButton.setVisibility(View.GONE);
                tag.stateIcon.setVisibility(View.VISIBLE);
                if(mode == 0) {
                    tag.stateIcon.setImageResource(R.drawable.ic_store_finish);
                }else{
                    tag.stateIcon.setImageResource(R.drawable.ic_store_add);
                }
                tag.progressView.setVisibility(View.GONE);
            } else {
                // Registered so SDK callbacks redraw this row; the branches below only set the
                // starting look, matching prepared, paused and failed in turn.
                FontCenter.getInstance().addDownloadFontListener(font, tag);
                if (status == FontStatus.PREPARE || status == FontStatus.PROCESS) {
                    tag.downloadButton.setVisibility(View.VISIBLE);
                    tag.stateIcon.setVisibility(View.GONE);
                    tag.progressView.setVisibility(View.VISIBLE);
                    tag.progressView.setProgress(0);
                } else if (status == FontStatus.PAUSE) {
                    tag.downloadButton.setVisibility(View.VISIBLE);
                    tag.stateIcon.setVisibility(View.VISIBLE);
                    tag.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    tag.progressView.setVisibility(View.GONE);
                } else {
                    tag.downloadButton.setVisibility(View.VISIBLE);
                    tag.stateIcon.setVisibility(View.VISIBLE);
                    tag.stateIcon.setImageResource(R.drawable.ic_store_download);
                    tag.progressView.setVisibility(View.GONE);
                }

            }

            // The state icon carries its holder so the shared onClick can tell which font was
            // tapped.
            tag.stateIcon.setTag(tag);
            // The listener keeps this bind's status; its onClick shows how that status changes
            // after a pause.
            FontDownloadClickListener downloadClickListener = new FontDownloadClickListener(tag, font, status);
            tag.downloadButton.setOnClickListener(downloadClickListener);


            String fontTitle = font.getFontName();
            tag.titleText.setText(fontTitle + "");
        }
        return layout;
    }

    /**
     * Appends without notifying, so the list does not redraw until notifyDataSetChanged is called;
     * a null or empty list is ignored.
     */
    public void addFonts(ArrayList<MusicMaterial> fontLst) {
        if (fontLst != null && fontLst.size() > 0) {
            fonts.addAll(fontLst);
        }
    }

    /**
     * Same append as addFonts, logging the new total and notifying only when isNotify is true; a
     * null or empty list neither logs nor notifies.
     */
    public void addFontsAndNotify(ArrayList<MusicMaterial> fontLst, boolean isNotify) {
        if (fontLst != null && fontLst.size() > 0) {
            fonts.addAll(fontLst);
            DebugLog.logInfo("MaterialFontListAdapter", "setList() materialLst.size()" + fonts.size());
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the list without notifying and leaves boundHolders and their registered listeners as
     * they are.
     */
    public void clearFonts() {
        fonts.clear();
    }
    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.iv_download_state_material_item:
                // Only in mode 1 and for a local font is the tap answered: result code 12 returns
                // the local font's ID in the intent and closes the activity.
                FontDownloadHolder tag = (FontDownloadHolder)v.getTag();
                if( mode == 1 && tag.getFont().isLocalFont() ){
                    mIntent = new Intent();
                    // The returned ID comes from FontIdUtil applied to the font's local path, not
                    // from getFontIdNo.
                    mIntent.putExtra("apply_new_material_id", FontIdUtil.getFontId(tag.getFont().getFontLocalPath()));
                    activity.setResult(12, mIntent);
                    activity.finish();
                }
                break;
        }
    }

    /**
     * 用于使用预览字体
     */
    protected void applyPreviewTypeface(final FontDownloadHolder tag, final Font font, final TextView titleText) {
        // Local fonts load their own preview and apply it only when the reported font number
        // equals this font's, so a typeface for another font is dropped. Remote fonts go through
        // FontCenter with no such check. Failures are ignored, and the title keeps its current
        // typeface.
        if(font.isLocalFont()){
            font.getPreviewTypeface(new FontTypefaceCallBack() {
                @Override
                public void onSuccess(String fontNo, Typeface typeface) {
                    if (typeface != null && font.getFontIdNo().equals(fontNo)) {
                        titleText.setTypeface(typeface);
                    }
                }
                @Override
                public void onFailure(FailureInfo info) {

                }
            });
        }else{
            FontCenter.getInstance().getPreviewTypeface(font, new FontTypefaceCallBack() {
                @Override
                public void onSuccess(String fontNo, Typeface typeface) {
                    if (typeface != null) {
                        titleText.setTypeface(typeface);
                    }
                }

                @Override
                public void onFailure(FailureInfo info) {

                }
            });
        }
    }

    /**
     * Receives the views of volume-1 rows; its body is empty in this class.
     */
    public void bindAdViews(View adContainer, ImageView adCover, TextView adName, TextView adPaper){

    }

    /**
     * ViewHolder转tag，用于更新下载通知UI
     *
     */
    class FontDownloadHolder implements DownloadListener {
        public Font font;
        public TextView titleText;
        public Button downloadButton;
        public ImageView stateIcon;
        public ProgressPieView progressView;

        public FrameLayout itemLayout;
        public RelativeLayout adLayout;
        public FrameLayout adContainer;
        public ImageView adCover;
        public TextView adName;
        public TextView adPaper;
        public Button adAction;

        public Font getFont() {
            return font;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        @Override
        public void prepared(DownloadInfo tag) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void waited(DownloadInfo tag) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0);
        }

        @Override
        public void processing(DownloadInfo tag) {
            int percent = tag.getPercent();
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(percent);
        }

        @Override
        public void paused(DownloadInfo tag) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_store_pause);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void canceled(DownloadInfo tag) {
        }

        @Override
        public void failed(DownloadInfo tag, int error) {
            downloadButton.setVisibility(View.VISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_store_download);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void successed(DownloadInfo tag) {
            DebugLog.logInfoWithContext("cxs", activity, "UBA_FONTS_DOWNLOAD_SUCCESS");

            DebugLog.logInfoWithContext("cxs", activity, "DOWNLOAD_MATERIAL_FONT_SUCCESS");

            downloadButton.setVisibility(View.GONE);
            stateIcon.setVisibility(View.VISIBLE);
            if( mode == 0) {
                stateIcon.setImageResource(R.drawable.ic_store_finish);
            }else{
                stateIcon.setImageResource(R.drawable.ic_store_add);
            }
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * 下载字体
     *
     */
    class FontDownloadClickListener implements OnClickListener {
        FontDownloadHolder holder;
        Font font;
        FontStatus fontStatus;

        public FontDownloadClickListener(FontDownloadHolder holder, Font font, FontStatus fontStatus) {
            this.holder = holder;
            this.font = font;
            this.fontStatus = fontStatus;
        }

        @Override
        public void onClick(View view) {
            // Only clicks from this holder's own download button are acted on.
            if (view == holder.downloadButton) {
                // Trace: a font bound as PROCESS pauses on the first tap, which records PAUSE and
                // hides the pie. On the second tap the status is PAUSE and the pie is gone, so the
                // else branch calls downloadFont again.
                if (fontStatus == FontStatus.PREPARE || fontStatus == FontStatus.PROCESS || holder.progressView.getVisibility() == View.VISIBLE) {
                    fontCenter.pauseDownloadFont(font);
                    fontStatus = FontStatus.PAUSE;
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    holder.progressView.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);

                    // The holder is passed as the listener, so callbacks for this download update
                    // this row.
                    FontCenter.getInstance().downloadFont(font, holder);
                }

            }

        }
    }

}
