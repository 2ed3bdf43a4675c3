/*
 * Shows one page of a feature-introduction pager: each instance is created with a page index,
 * reads it back when attached, and on view creation shows the image, title and description at that
 * index from parallel resource arrays. A language check picks between two sets of title and
 * description arrays and button backgrounds, while both sets share the same image array. The start
 * button is visible only on the last page, and tapping it finishes the hosting activity. The
 * bitmap field is recycled on destroy or detach if it holds a live bitmap.
 */
package com.syvirel.lyricalvideomaker.material;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.tool.DebugLog;
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

public class FuncGuideFragment extends Fragment {
    private final String TAG = "FuncGuideFragment";
    Bitmap bitmap = null;
    private int startButtonBackgroundEn = R.drawable.bg_btn_func_guide_start_selector;
    private int startButtonBackground = R.drawable.bg_btn_func_guide_start_selector;
    /**
     * The title, description and image arrays are parallel: index i in each belongs to page i, so
     * all three must keep the same length because onCreateView indexes them with one page value.
     */
    private static int[] titleResIds = new int[]{R.string.guide_new_edit_experience,
            R.string.guide_add_gifs_to_video,
            R.string.guide_reverse_video
    };
    private static int[] descriptionResIds = new int[]{R.string.guide_optimized_user_interaction,
            R.string.guide_various_online_gifs_supplied,
            R.string.guide_magic_function
    };
    private static int[] imageResIds = new int[]{R.drawable.func_guide_new_edit,
            R.drawable.func_guide_add_gifs,
            R.drawable.func_guide_reverse_video
    };
    /**
     * This set is used for every language except zh-CN, and it must match imageResIds in length
     * because both branches share that image array.
     */
    private static int[] titleResIdsEn = new int[]{R.string.guide_new_edit_experience,
            R.string.guide_add_gifs_to_video,
            R.string.guide_reverse_video
    };
    private static int[] descriptionResIdsEn = new int[]{R.string.guide_optimized_user_interaction,
            R.string.guide_various_online_gifs_supplied,
            R.string.guide_magic_function
    };
    /**
     * When true, this sends zh-CN devices down the non-Chinese branch as well.
     */
    private static boolean localeOverride=false;
    private boolean visible = true;
    /**
     * The locale argument is not used, so the count is always the length of imageResIds, currently
     * 3.
     */
    public static int getImageCount(String locale) {
        int count = imageResIds.length;
        return count;
    }

    private int page;

    /**
     * The page goes into the arguments Bundle rather than a field, so it survives the fragment
     * being recreated, and onAttach reads it back.
     */
    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment fragmentFirst = new FuncGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.logInfo(TAG, "onAttach");
        // Get the page from the fragment's arguments, or set it to 0 by default
        page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, "onCreateView");
        int[] imageResIds1;
        int[] titleResIds1;
        int[] descriptionResIds1;

        int startButtonBack;
        // Inflating with a null parent means layout_ attributes on the layout's root element are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView imageView = view.findViewById(R.id.func_image);
        TextView textViewFirst = view.findViewById(R.id.tv_content_first);
        TextView textViewSecond = view.findViewById(R.id.tv_content_second);
        Button buttonStart = view.findViewById(R.id.func_guide_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        //locale
        String languageCode = DeviceInfo.getLanguageCode(getActivity());
        // The match on "zh-CN" is exact and case-sensitive, unlike the case-insensitive check in
        // GifGuideFragment.
        if ("zh-CN".equals(languageCode) && !localeOverride) {
            imageResIds1 = imageResIds;
            titleResIds1 = titleResIds;
            descriptionResIds1 = descriptionResIds;
            startButtonBack = startButtonBackground;
        } else {
            imageResIds1 = imageResIds;
            titleResIds1 = titleResIdsEn;
            descriptionResIds1 = descriptionResIdsEn;
            startButtonBack = startButtonBackgroundEn;
        }

        // With 3 images only page 2 shows the button; INVISIBLE rather than GONE keeps its space,
        // so the layout is the same on every page.
        if (page == imageResIds1.length - 1) {
            buttonStart.setVisibility(View.VISIBLE);
        } else {
            buttonStart.setVisibility(View.INVISIBLE);
        }
        // A page outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException here.
        imageView.setImageResource(imageResIds1[page]);
        textViewFirst.setText(titleResIds1[page]);
        textViewSecond.setText(descriptionResIds1[page]);

        return view;
    }

    @Override
    public void onDestroy() {
        // The isRecycled check and the reset to null mean onDestroy and onDetach can both run
        // without recycling the same bitmap twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetach();
    }

}
