/*
 * Hosts the first-launch guide: it inflates a layout containing a GuideFragment, hands it four
 * image resources with itself as exit listener, and finishes when the guide reports an exit.
 */
package com.up91.androidhd.view;

import android.os.Bundle;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;

/**
 * 显示首次启动时的操作引导图
 */
public class GuideActivity extends BaseActivity implements GuideFragment.OnGuideExitListener {

    private GuideFragment mFgGuide;

    private static final int[] IMAGES = new int[]{R.drawable.pic_guide01, R.drawable.pic_guide02,
            R.drawable.pic_guide03, R.drawable.pic_guide04};

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.guide1);
    }

    @Override
    protected void initViews() {
        mFgGuide = (GuideFragment) getSupportFragmentManager().findFragmentById(R.id.guidefragment);
        // The fragment must already be attached by the layout, or findFragmentById returns null
        // and init fails.
        mFgGuide.init(getSupportFragmentManager(), this, IMAGES);
    }

    @Override
    public void onGuideExit() {
        this.finish();
    }


}
