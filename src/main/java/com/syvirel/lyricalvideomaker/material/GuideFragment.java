/*
 * Shows one page of a step-by-step guide. Each instance gets a page index and shows that page's
 * image, title and subtitle from parallel static arrays. The title and subtitle tables are picked
 * by the device language code. A close button that finishes the host activity is visible only on
 * the last page. The page count, the last-page check and the image lookup all come from imageIds.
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
import com.syvirel.lyricalvideomaker.util.DeviceInfo;

public class GuideFragment extends Fragment {
    /**
     * Shared and public: the page count and the last-page check derive from its length, and it is
     * indexed by page, so it needs an entry for every page shown.
     */
    public static int[] imageIds = new int[]{};

    /**
     * The language argument is ignored; every language has the same number of pages.
     */
    public static int getPageCount(String lang) {
        return imageIds.length;
    }

    /**
     * Titles and subtitles are parallel to imageIds by page index. The Chinese and English tables
     * hold the same resource ids, so the text follows the app's localized string resources.
     */
    private static int[] zhTitles = new int[]{R.string.guide_new_edit_experience,
            R.string.guide_add_gifs_to_video,
            R.string.guide_reverse_video};

    private static int[] zhSubtitles = new int[]{
            R.string.guide_optimized_user_interaction,
            R.string.guide_various_online_gifs_supplied,
            R.string.guide_magic_function};
    private static int[] enTitles = new int[]{
            R.string.guide_new_edit_experience,
            R.string.guide_add_gifs_to_video,
            R.string.guide_reverse_video
    };
    private static int[] enSubtitles = new int[]{R.string.guide_optimized_user_interaction,
            R.string.guide_various_online_gifs_supplied,
            R.string.guide_magic_function};

    private int page;
    private Bitmap bitmap;

    // newInstance构造法，传入页码
    public static GuideFragment newInstance(int page) {
        // The page goes into the arguments so a recreated fragment shows the same page; onAttach
        // reads it back.
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 初始化
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without arguments the fragment shows page 0.
        page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取根布局
        View rootView = inflater.inflate(R.layout.fragment_edit_guide, null);
        ImageView funcImage = (ImageView) rootView.findViewById(R.id.func_image);

        TextView contentFirst = (TextView) rootView.findViewById(R.id.tv_content_first);
        TextView tvContentSecond = (TextView) rootView.findViewById(R.id.tv_content_second);
        Button btClose = (Button)rootView.findViewById(R.id.bt_close);

        int[] imageIds_tem = null;
        int[] titleId_tem = null;
        int[] subTitleId_tem = null;
        // Matched exactly against "zh-CN"; any other code, including other Chinese variants, takes
        // the English tables.
        String language = DeviceInfo.getLanguageCode(getActivity());
        if("zh-CN".equals(language)){
            imageIds_tem = imageIds;
            titleId_tem = zhTitles;
            subTitleId_tem = zhSubtitles;
        }else{
            imageIds_tem = imageIds;
            titleId_tem = enTitles;
            subTitleId_tem = enSubtitles;
        }
        // With three entries only page 2 shows the button; INVISIBLE still keeps the button's
        // space in the layout, unlike GONE.
        if(page==imageIds_tem.length-1){
            btClose.setVisibility(View.VISIBLE);
        }else{
            btClose.setVisibility(View.INVISIBLE);
        }
        btClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing the host activity closes the whole guide, not just this page.
                getActivity().finish();
            }
        });
        // 根据页码改变图片
        funcImage.setImageResource(imageIds_tem[page]);
        // The title and subtitle arrays must be at least as long as imageIds, or the last pages
        // throw ArrayIndexOutOfBoundsException.
        contentFirst.setText(titleId_tem[page]);
        tvContentSecond.setText(subTitleId_tem[page]);
        return rootView;
    }

    // 最好将bitmap销毁一下不然图片清不掉
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
