/*
 * Lists per-category statistics loaded by FavorStatistics and opens a quiz from each row. A
 * support Loader fetches the statistics, and load() runs on every resume, so the data is requested
 * again each time the screen comes back to the front. onLoadFinished pushes the data into the
 * adapter. Each row has two image buttons that share one listener; it reads the row's statistics
 * from the button tag, caches the title, and starts QuizActivity in browse or test mode for that
 * category.
 */
package com.up91.androidhd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.SimpleLoader;
import com.up91.androidhd.domain.FavorStatistics;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.view.quiz.QuizActivity;
import com.up91.androidhd.view.quiz.QuizMode;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * "我的习题"界面的处理。
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<FavorStatistics>> {

    /**
     * Id of the single loader this screen registers with LoaderManager.
     */
    private static final int LOADER_INDEX = 0;
    /**
     * Static flag shared with other screens: CourseSelectActivity sets it to mark the data as
     * stale, and loadData clears it once a load returns non-null data; nothing in this class reads
     * it.
     */
    public static boolean sNeedUpdate = true;

    private ListView                    mLV;
    private MistakeCategoryAdapter      mAdapter;
    private LoaderManager               mLoaderManager;
    private FavorLoader                 mFavorLoader;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        setContentView(R.layout.favorites);
        mLoaderManager = getSupportLoaderManager();
    }

    @Override
    protected void initViews() {
        mLV = (ListView) findViewById(R.id.favorate_lv);
        mAdapter = new MistakeCategoryAdapter(this, null);
        mLV.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // initLoader reuses a loader LoaderManager already holds (a re-created screen finds the
        // old one) and hands its results to this activity.
        if (mFavorLoader == null) { // First time
            mFavorLoader = (FavorLoader) mLoaderManager.initLoader(LOADER_INDEX, null, this);
        }

        // Runs on every resume, including the first: the loader is reset and started again each
        // time, not only when it is created.
        mFavorLoader.reset();
        mFavorLoader.startLoading();
    }

    @Override
    public Loader<List<FavorStatistics>> onCreateLoader(int id, Bundle args) {
        return new FavorLoader(this, mLV);
    }

    @Override
    public void onLoadFinished(Loader<List<FavorStatistics>> loader, List<FavorStatistics> data) {
        // data is whatever loadData returned, which may be null when FavorStatistics.load gives
        // null.
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<FavorStatistics>> loader) {
    }

    /**
     * Static, so it holds no implicit reference to the activity instance.
     */
    private static class FavorLoader extends SimpleLoader<List<FavorStatistics>> {

        public FavorLoader(Context context, View view) {
            super(context, view);
        }

        @Override
        protected List<FavorStatistics> loadData() throws Exception {

            List<FavorStatistics> data = FavorStatistics.load();
            // Cleared only on a non-null result; an empty list still clears it, while null leaves
            // it as it was.
            if (data != null) sNeedUpdate = false;
            return data;
        }
    }

    private class MistakeCategoryAdapter extends SimpleListAdapter<FavorStatistics> {

        /**
         * One listener serves both buttons of every row: it tells them apart by view id, and the
         * row by the tag set in getView.
         */
        private BtnOnClickListener mBtnOnClickListener = new BtnOnClickListener();

        public MistakeCategoryAdapter(Context context, List<FavorStatistics> data) {
            super(context, data);
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows themselves are not selectable; only the two buttons inside them react.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.favorate_list_item, null);

                viewHolder = new ViewHolder();

                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.favorate_subject_name);
                viewHolder.tvTotalCount = (TextView) convertView.findViewById(R.id.favorate_subject_totalcount);
                viewHolder.ivRetest = (ImageView) convertView.findViewById(R.id.retest_btn);
                viewHolder.ivReview = (ImageView) convertView.findViewById(R.id.review_btn);

                viewHolder.ivRetest.setOnClickListener(mBtnOnClickListener);
                viewHolder.ivReview.setOnClickListener(mBtnOnClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FavorStatistics favorStatistics = getData().get(position);
            viewHolder.tvCatalog.setText(favorStatistics.getTitle());
            viewHolder.tvTotalCount.setText(favorStatistics.getCount() + "题");

            // The tags are refreshed on every bind, so a recycled row's buttons point at the
            // statistics it now shows, not the ones it showed before.
            viewHolder.ivRetest.setTag(favorStatistics);
            viewHolder.ivReview.setTag(favorStatistics);
            return convertView;
        }

        private class ViewHolder {
            TextView tvCatalog;
            TextView tvTotalCount;
            ImageView ivRetest;
            ImageView ivReview;
        }

    }

    private class BtnOnClickListener implements View.OnClickListener {

        private Intent intent;

        @Override
        public void onClick(View v) {

            // Defaults to test mode, so a view with neither id starts a retest.
            int questionMode = QuizMode.TEST;
            FavorStatistics favorStatistics = (FavorStatistics) v.getTag();
            RecentRec.cacheRootCatalogName(favorStatistics.getTitle());

            switch (v.getId()) {
                case R.id.review_btn:
                    questionMode = QuizMode.BROWSE;//回顾
                    break;
                case R.id.retest_btn:
                    questionMode = QuizMode.TEST;//重做
                    break;
            }
            navi2Quiz(favorStatistics.getId(), questionMode);
        }

        /**
         * 重做或回顾试卷
         *
         * @param catalogId    章节id
         * @param questionMode 2：回顾，1：重做
         */
        private void navi2Quiz(int catalogId, int questionMode) {
            // The intent is built once and reused: from_fav and the target class stay fixed, while
            // the catalog id and mode extras are overwritten on each click.
            if (intent == null) {
                intent = new Intent();
                intent.putExtra("from_fav", true);
                intent.setClass(FavoritesActivity.this, QuizActivity.class);
            }
            intent.putExtra("catalog_id", catalogId);
            intent.putExtra("quiz_mode", questionMode);
            startActivity(intent);
        }

    }

}
