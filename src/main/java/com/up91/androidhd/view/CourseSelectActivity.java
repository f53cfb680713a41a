/*
 * Lets the user pick a course from a list and checks it with Course.checkCourseHasJoinAndOpen
 * before leaving. initViews starts a background load of the course list, taken from the package or
 * from Course depending on Config. Choosing an item starts a second background task that checks
 * the course, and toggle swaps between a loading area and the list while each task runs. The
 * from_load extra decides the outcome: when it is set, success is reported with RESULT_OK;
 * otherwise static flags tell the catalog and favorites screens that they need to update.
 */
package com.up91.androidhd.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.view.catalog.CatalogActivity;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * "我的课程"－"切换课程" 时使用的界面的逻辑处理
 */
public class CourseSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private RelativeLayout mArea;
    private Button mBtnClose;
    private ListView mLV;
    private CourseListAdapter mAdapter;
    /**
     * True when the caller passed from_load; it forces verification even for the current course
     * and decides how a success is reported.
     */
    private boolean mIsFromLoad;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Paired with finish(): this call slides the screen in, and finish() plays the matching
        // exit animation.
        overridePendingTransition(R.anim.activity_in, 0);
        setContentView(R.layout.course_selection);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceStat) {

    }

    @Override
    public void finish() {
        // The exit transition is set right after super.finish() so that it replaces the default
        // one; every path that closes this screen goes through here.
        super.finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    protected void initViews() {
        mBtnClose = (Button) findViewById(R.id.closeBtn);
        mArea = (RelativeLayout) findViewById(R.id.loadLayout);
        mLV = (ListView) findViewById(R.id.course_listview);
        mLV.setOnItemClickListener(this);
        // The adapter starts with no data and is filled when CoursesLoader finishes.
        mAdapter = new CourseListAdapter(this, null);
        mLV.setAdapter(mAdapter);
        mBtnClose.setOnClickListener(this);
        mIsFromLoad = getIntent().getBooleanExtra("from_load", false);
        new CoursesLoader(this).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Course course = (Course) parent.getItemAtPosition(position);
        // When the screen was opened with from_load, even the current course is verified so that a
        // result code can be sent back; otherwise reselecting the current course closes without
        // setting one.
        int courseId = Course.getCurrID();

        // 如果该课程已经开通，不需要从网络验证了
        if (course.getId() == courseId && !mIsFromLoad) {
            this.finish();
        } else {
            new VerifyCourse(this).execute(course);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Shows either the loading area or the list, never both.
     */
    private void toggle(boolean showLoading) {
        mLV.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        mArea.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    private class CourseListAdapter extends SimpleListAdapter<Course> {

        public CourseListAdapter(Context context, List<Course> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is built on every call but kept only when a new row is inflated;
            // recycled rows reuse the holder stored in their tag.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.course_list_item, null);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.course_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Course course = getItem(position);
            viewHolder.tvTitle.setText(course.getTitle());

            // The background is picked by position: a single row gets the all-corners selector;
            // otherwise the first row gets top, the last gets bottom and the rest get mid. With
            // three rows, positions 0, 1 and 2 get top, mid and bottom.
            if (getCount() == 1) //如果Item只有一条
            {
                convertView.setBackgroundDrawable(CourseSelectActivity.this.getResources().getDrawable(R.drawable.bg_corner_all_selector));

            } else if (position == 0) {
                convertView.setBackgroundDrawable(CourseSelectActivity.this.getResources().getDrawable(R.drawable.bg_corner_top_selector));
            } else if (position == this.getCount() - 1) {
                convertView.setBackgroundDrawable(CourseSelectActivity.this.getResources().getDrawable(R.drawable.bg_corner_bottom_selector));
            } else {
                convertView.setBackgroundDrawable(CourseSelectActivity.this.getResources().getDrawable(R.drawable.bg_corner_mid_selector));
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tvTitle;
        }

    }

    /**
     * 加载课程列表任务
     */
    private class CoursesLoader extends SimpleAsyncTask<Object, Integer, List<Course>> {
        public CoursesLoader(ILoading activity) {
            super(activity);
        }

        @Override
        protected List<Course> onLoad(Object... params) throws Exception {
            // Runs in the background; the fully qualified Package name avoids a clash with
            // java.lang.Package.
            return Config.isPacket() ? com.up91.androidhd.domain.Package.load().getCourses() : Course.getCourses();
        }

        @Override
        protected void onUI(List<Course> result) {
            toggle(false);
            mAdapter.setData(result);
            mAdapter.notifyDataSetChanged();
            mLV.invalidate();
        }

        @Override
        protected void onPreExecute() {
            toggle(true);
        }

        /**
         * Brings the list back so the screen stays usable after a failed load.
         */
        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            toggle(false);
        }
    }

    /**
     * 验证课程开通任务
     */
    private class VerifyCourse extends SimpleAsyncTask<Course, Integer, Boolean> {
        public VerifyCourse(ILoading activity) {
            super(activity);
        }

        @Override
        protected Boolean onLoad(Course... params) throws Exception {

            // Only the first course passed to execute is checked.
            return Course.checkCourseHasJoinAndOpen(params[0]);
        }

        @Override
        protected void onUI(Boolean result) {
            // A false result leaves the screen open with the list shown again and a toast, and no
            // result code is set.
            if (!result) {
                toggle(false);
                ToastHelper.toast(CourseSelectActivity.this, "课程开通失败");
                return;
            }
            if (mIsFromLoad) {
                setResult(RESULT_OK);
            } else {
                CatalogActivity.sHasCourseChanged = true;
                FavoritesActivity.sNeedUpdate = true;
            }
            finish();
        }

        @Override
        protected void onPreExecute() {
            toggle(true);
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            toggle(false);
        }
    }

}
