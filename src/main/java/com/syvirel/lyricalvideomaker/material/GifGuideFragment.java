/*
 * Shows one page of a GIF tutorial pager: each of the first eight pages shows a description string
 * and plays an animated GIF from the app assets, and the page after them shows a static closing
 * image instead. The page index comes from the arguments set by newInstance. onCreateView sizes
 * and centres the GifView from the screen height, and onResume opens the asset and hands the
 * stream to the GifView. onDestroyView releases the GifView.
 */
package com.syvirel.lyricalvideomaker.material;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.gifdecoder.GifView;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

public class GifGuideFragment extends Fragment{
    
    private TextView description;
    private ImageView lastGuideImage;
    private GifView gifView;
    
    /**
     * Entry i pairs with the GIF file at index i; a page index equal to or past this length (8) is
     * the closing image page.
     */
    private static int[] descriptionIds = new int[]{R.string.guide_nice_video,
            R.string.guide_add_sticker,
            R.string.guide_add_subtitle,
            R.string.guide_add_music,
            R.string.guide_draw_video,
            R.string.guide_zoom_rotate,
            R.string.guide_add_sound,
            R.string.guide_video_motion
    };

    private static String[] gifFileNamesZh = new String[]{
            "guide_nice_video.gif",
            "guide_add_sticker.gif",
            "guide_add_subtitle.gif",
            "guide_add_music.gif",
            "guide_draw_video.gif",
            "guide_zoom_rotate.gif",
            "guide_add_sound.gif",
            "guide_video_motion.gif"
    };

    /**
     * This names the same array as gifFileNamesZh, so both language branches in getGifFileName and
     * getPageCount resolve to the same values.
     */
    private static String[] gifFileNames = gifFileNamesZh;
    
    /**
     * Eight GIF pages plus one closing page gives 9 for any locale, because both arrays are the
     * same.
     */
    public static int getPageCount(String locale) {
        int pageCount = gifFileNames.length + 1;
        if (locale != null && locale.equalsIgnoreCase("zh-CN")) {
            pageCount = gifFileNamesZh.length + 1;
        }
        return pageCount;
    }
    
    public static Fragment newInstance(int page) {
        Fragment fragment = new GifGuideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        fragment.setArguments(arguments);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    /**
     * Only valid for pages below 8; loadGif calls it only after checking that.
     */
    private String getGifFileName() {
        String fileName;
        int page = getPage();
        String languageCode = DeviceInfo.getLanguageCode(getActivity());
        if (languageCode != null && languageCode.equalsIgnoreCase("zh-CN")) {
            fileName = gifFileNamesZh[page];
        } else {
            fileName = gifFileNames[page];
        }
        return fileName;
    }
    
    /**
     * Assumes the arguments Bundle exists, so the fragment must be built through newInstance or
     * this throws NullPointerException.
     */
    private int getPage() {
        return getArguments().getInt("page");
    }
    
    private String getDescription() {
        return getResources().getString(descriptionIds[getPage()]);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif_guide, container, false);

        description = (TextView) view.findViewById(R.id.tv_skill_description);
        gifView = (GifView) view.findViewById(R.id.guide_gifview);
        lastGuideImage = (ImageView) view.findViewById(R.id.iv_last_guide);
        // Page 8 is the closing page: it shows lastGuideImage and leaves the description and GIF
        // sizing untouched.
        if (getPage() >= descriptionIds.length) {
            lastGuideImage.setVisibility(View.VISIBLE);
        } else {
            lastGuideImage.setVisibility(View.GONE);
            description.setText(getDescription());
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The height kept free for text is two text heights plus four top margins; for
            // example, with a text size of 40 px and a margin of 20 px that is 80 + 80 = 160 px.
            int heightDepartToTitleAndText = getResources().getDimensionPixelSize(R.dimen.guide_text_size) * 2 + getResources().getDimensionPixelSize(R.dimen.guide_text_margin_top) * 4;
            int heightGif = metrics.heightPixels - heightDepartToTitleAndText;
            int w = 960;
            int h = 540;
            // The width is heightGif × 540 / 960, that is 9/16 of the height, with integer
            // division truncating; on a 1920 px screen with 160 px kept free, heightGif is 1760
            // and the width is 990.
            int normalGifWidth = heightGif * h / w;
            gifView.setDisplaySize(normalGifWidth, heightGif);
            gifView.setGifImageType(GifView.DecodeType.SYNC_DECODER);

            // FrameLayout params are used, so this code expects the GifView's parent in the layout
            // to be a FrameLayout.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(normalGifWidth, heightGif);
            fl.gravity = Gravity.CENTER;
            gifView.setLayoutParams(fl);
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The GIF is reopened on every resume, not only the first time the page is shown.
        loadGif();
    }

    private void loadGif() {
        // The doubled %% produces a literal percent sign in String.format, and %s takes the asset
        // file name.
        final String CONTENT_FORMAT = 
                "<style> table{ height:100%%; width:100%%; text-align:center;} </style>"
                + " <body><div> <table> <tr> <td> <img src='file:///android_asset/%s'> </td> </tr> </table> </div> </body>";
        // The closing page has no GIF, so nothing is loaded for it.
        if (getPage() < descriptionIds.length) {
            String.format(CONTENT_FORMAT, getGifFileName());
            AssetManager am = getActivity().getAssets();
            InputStream is = null;
            try {
                is = am.open(getGifFileName());
                gifView.setGifImage(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // gifView is looked up on every page, including the closing one, so release runs once for
        // each view that was created.
        gifView.release();
    }
}
