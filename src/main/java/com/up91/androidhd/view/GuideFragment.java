/*
 * Shows a swipeable series of full-screen guide images and tells a listener when the user leaves
 * the guide. init builds a pager adapter that creates one page fragment per image resource. Each
 * page gets its image id and a last-page flag through its arguments, and reaches this guide
 * through its target fragment. Only the last page makes its image clickable, and a tap on it calls
 * the listener stored by init or setOnExitListener.
 */
package com.up91.androidhd.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.up91.androidhd.c1632.R;

import org.apache.commons.lang3.ArrayUtils;

public class GuideFragment extends Fragment {

    private OnGuideExitListener mOnExitListener;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.guide, null);
        mPager = (ViewPager) v.findViewById(R.id.guide_pager);
        return v;
    }

    /**
     * mPager is set in onCreateView, so init must run after the view exists, as GuideActivity does
     * from initViews.
     */
    public void init(FragmentManager fm, OnGuideExitListener listener, int... images) {
        GuidePagerAdapter adapter = new GuidePagerAdapter(fm, images);
        this.mOnExitListener = listener;
        mPager.setAdapter(adapter);
    }

    /**
     * Replaces the adapter set by init; the listener stored by init stays.
     */
    public void setAdapter(PagerAdapter adapter) {
        mPager.setAdapter(adapter);
    }

    public void setOnExitListener(OnGuideExitListener listener) {
        this.mOnExitListener = listener;
    }


    /**
     * 定义手势
     *
     */
    private class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Exits whenever the given horizontal value is positive and a listener is set; with no
         * listener the gesture does nothing.
         */
        private void swipeAction(float velocityX) {
            if (velocityX > 0 && null != mOnExitListener) {
                mOnExitListener.onGuideExit();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            swipeAction(distanceX);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            swipeAction(velocityX);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes GestureDetector keep delivering the rest of the
            // gesture, including scroll and fling.
            return true;
        }

    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {

        private int[] mImages;

        public GuidePagerAdapter(FragmentManager fm, int... images) {
            super(fm);
            this.mImages = images;
        }

        @Override
        public int getCount() {
            // A null or empty image array throws instead of showing an empty pager, so the adapter
            // cannot be used without at least one image.
            if (ArrayUtils.isEmpty(mImages)) {
                throw new IllegalStateException("You should set the image list first");
            }
            return mImages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The last page is index count−1; with four images, index 3 is flagged last. The page
            // reaches this guide as its target fragment, which survives the page's re-creation.
            Fragment page = new GuideImageFragment(mImages[position], getCount() - 1 == position);
            page.setTargetFragment(GuideFragment.this, 0);
            return page;
        }

    }

    public interface OnGuideExitListener {
        void onGuideExit();
    }

    public static class GuideImageFragment extends Fragment {
        private int mImageResId;
        /**
         * Set from the arguments in onCreate, not in the constructor, so the values are also
         * restored when the page is re-created through the no-argument constructor.
         */
        private boolean mIsLastOne;
        private View.OnTouchListener mOnTouchListener;
        private View.OnClickListener mOnClickListener;
        private GestureDetector mGestureDetector;

        /**
         * Used by the framework when it re-creates the page; its values come from the arguments.
         */
        public GuideImageFragment() {
        }

        /**
         * The values go only into the arguments Bundle; onCreate copies them into the fields
         * before onCreateView reads them.
         */
        public GuideImageFragment(int imageResId, boolean isLastOne) {
            Bundle args = new Bundle();
            args.putInt("imageResId", imageResId);
            args.putBoolean("isLastOne", isLastOne);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.guide_element, null);

            ImageView iv = (ImageView) v.findViewById(R.id.iv_guide_element);
            iv.setImageResource(mImageResId);
            if (mIsLastOne) { // 最后一页点击即退出引导
                iv.setClickable(true);
                iv.setOnClickListener(mOnClickListener);
                iv.setClickable(true);
            }
            return v;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mImageResId = getArguments().getInt("imageResId");
            mIsLastOne = getArguments().getBoolean("isLastOne");
            if (mIsLastOne) {
                // DefaultGestureDetector is an inner class, so it must be created on the target
                // GuideFragment instance; a last page with no target fails here.
                mGestureDetector = new GestureDetector(((GuideFragment) getTargetFragment()).new DefaultGestureDetector());
                mOnTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return mGestureDetector.onTouchEvent(event);
                    }
                };
                // The listener is looked up through the target fragment when the click happens, so
                // it uses whatever init or setOnExitListener last stored.
                mOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((GuideFragment) getTargetFragment()).mOnExitListener.onGuideExit();
                    }
                };

            }
        }
    }

}
