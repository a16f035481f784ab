/*
 * Base fragment for a split-screen question page, with the question text and image on top and a
 * draggable lower panel; subclasses supply the question data and a type string. onCreateView
 * inflates the layout once, reads the subclass data, binds views in initView and then sizes the
 * panel in initScreen. The panel's top follows the touch reports from MyRelativeLayout. The area
 * above the panel is resized to the same height, so the two parts always meet at the panel's top.
 */
package com.zalrilio.testbank.question.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.base.fragment.BaseFragment;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.utils.MediaUtils;
import com.zalrilio.testbank.view.CustomImageViewGroup;
import com.zalrilio.testbank.view.MTextView;
import com.zalrilio.testbank.view.MyRelativeLayout;
import com.zalrilio.testbank.view.ViewPagerNoScroll;

public abstract class BaseMultiScreenFragment extends BaseFragment {
    /**
     * Milliseconds to wait before measuring the panel's position.
     */
    private static final int DELAY_LOAD = 50;

    public MyRelativeLayout liner;
    public MTextView mTextView;
    public CustomImageViewGroup mImageView;
    public ViewPagerNoScroll mViewPagerNoScroll;
    public TextView mCommit;
    public MediaUtils mediaUtils;
    public View view;
    public ViewPager mViewPager;

    // 题库信息
    QuestionsObject data;
    /**
     * Type string returned by getType, kept for subclasses.
     */
    String enter;

    /**
     * The panel's on-screen position, the screen size in pixels, and the height given to the upper
     * area.
     */
    int x, y, screenWidth, screenHeight, height;

    private LinearLayout lastViewLiner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across calls, so it is inflated only the first time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_multi_screen, container, false);
        }
        // A reused view may still be attached to its old container; Android refuses to add a view
        // that already has a parent, so the view is detached first.
        ViewGroup parent =(ViewGroup)view.getParent();
        if(parent != null){
            parent.removeView(view);
        }
        // Must run before initView, which reads data.subject for the question text.
        data = getQuestionsData();
        enter = getType();
        mediaUtils = new MediaUtils(getActivity());
        initView();
        initScreen();

        return view;
    }


    private void initView() {
        lastViewLiner = (LinearLayout) view.findViewById(R.id.lastViewLiner);
        liner = (MyRelativeLayout) view.findViewById(R.id.liner);
        mTextView = (MTextView) view.findViewById(R.id.mtextview);
        mTextView.setMText(data.subject);
        mTextView.invalidate();
        mImageView = (CustomImageViewGroup) view.findViewById(R.id.iv_cotent);
        mCommit = (TextView) view.findViewById(R.id.tv_commit);
        mViewPagerNoScroll = (ViewPagerNoScroll) view.findViewById(R.id.viewPagerNoScroll);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
    }

    public void initScreen(){
        try {
            // Resources are read only while the fragment is attached to an activity.
            if(isAdded()) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The panel starts one third of the way down the screen, for example with a top
                // margin of 640 on a 1920-pixel-tall screen.
                lp.topMargin = screenHeight / 3;
                liner.setLayoutParams(lp);
                // The delay lets a layout pass finish, so getLocationOnScreen gives the real
                // position. The upper view's height is the panel's top within its parent, for
                // example 640 on a 1920 px screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        liner.getLocationOnScreen(location);
                        x = location[0];
                        y = location[1];
                        height = liner.getTop();
                        RelativeLayout.LayoutParams PP = new RelativeLayout.LayoutParams(screenWidth, height);
                        lastViewLiner.setLayoutParams(PP);
                    }
                }, DELAY_LOAD);

                // Each reported top sets both the upper area's height and the panel's top margin,
                // so the upper area always ends where the panel begins.
                liner.setTouchListener(new MyRelativeLayout.TouchListener() {
                    @Override
                    public void backTouchState(int left, int top, int right, int bottom) {
                        RelativeLayout.LayoutParams PP = new RelativeLayout.LayoutParams(
                                screenWidth, top);
                        lastViewLiner.setLayoutParams(PP);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.topMargin = top;
                        liner.setLayoutParams(lp);
                    }
                });

            }
        } catch (Exception e) {
            // Any failure while sizing is only logged, and the layout keeps whatever sizes were
            // already applied.
            e.printStackTrace();
        }

    }

    /**
     * Question shown by this page; called on every onCreateView.
     */
    public abstract QuestionsObject getQuestionsData();

    public abstract String getType();
}
