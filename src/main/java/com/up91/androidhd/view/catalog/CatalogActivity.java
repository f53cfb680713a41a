/*
 * Hosts the catalog browser: bank-type, course, recent-record and root catalog fragments, plus a
 * horizontal strip of catalog pages, one per drill-down level. Child index i of mAreaPages holds
 * the page for level i, and index 0 is left out of the reloads. onAfterCreate wires the bank type
 * and the root catalog, then loads the bank types. Each selection runs onStepIntoNextLevel, which
 * appends or trims pages so that exactly one page follows the source level, sets its title and
 * scrolls. Each appended page's NonRootCatalogFragment is tagged "Catalog"+level and wired to the
 * previous level, the bank type and the scope fragment; removal undoes that wiring.
 */
package com.up91.androidhd.view.catalog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.BaseActivity;
import com.up91.androidhd.common.update.AppUpdateHelper;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.domain.RecentRec;

public class CatalogActivity extends BaseActivity implements CatalogFragment.OnStepIntoNextLevelListener, View.OnClickListener, Course.OnCourseChangedListener {

	/**
	 * These two flags are read and cleared in onResume, which then refreshes the catalogs or
	 * applies a course change.
	 */
	public static boolean sHasCatalogStatisticsChanged = false;
	public static boolean sHasCourseChanged = false;

    private FragmentManager mFgMan;
    private BankTypeFragment mFgBankType;
    private CatalogScopeFragment mFgCatalogScope;
    private CourseTitleFragment mFgCourseSelector;
    private RecentRecFragment mFgRecentRec;
    private RootCatalogFragment mFgRootCatalog;

    /**
     * Page views are cached by level, so appending a level again reuses its view and does not add
     * its fragments a second time.
     */
    private SparseArray<View> mPageViews = new SparseArray<View>();
    /**
     * Title views are keyed by level; level 1 has none because its header holds the scope fragment
     * instead.
     */
    private SparseArray<TextView> mTVCatalogTitles = new SparseArray<TextView>();

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.catalog);
    }

    private LayoutInflater mInflater;
    private HorizontalScrollView mHScrollView;
    private LinearLayout mAreaPages;

    @Override
    protected void initViews() {
        mHScrollView = (HorizontalScrollView) findViewById(R.id.content);
        mAreaPages = (LinearLayout) findViewById(R.id.area_catalog_lists);
    }

    @Override
    protected void setFieldValues() {
        mInflater = LayoutInflater.from(this);
        mFgMan = getSupportFragmentManager();
        mFgBankType = (BankTypeFragment) mFgMan.findFragmentById(R.id.area_bank_type);
        mFgCourseSelector = (CourseTitleFragment) mFgMan.findFragmentById(R.id.area_course_title);
        mFgRecentRec = (RecentRecFragment) mFgMan.findFragmentById(R.id.area_recent_record);
        mFgRootCatalog = (RootCatalogFragment) mFgMan.findFragmentById(R.id.area_root_catalog);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceStat) {
        AppUpdateHelper.getInstance(this).update(true);

        // The listeners are wired before loadBankType, so the first automatic selection already
        // reaches the root catalog.
        mFgBankType.registerOnBankTypeChangedListener(mFgRootCatalog);
        mFgRootCatalog.registerOnStepIntoNextLevelListener(this);

        mFgBankType.loadBankType();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void finish() {
    	Course.unregisterOnCourseChangedListener(this);
    	super.finish();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The course change runs first because it trims all pages after index 0, so the catalog
    	// refresh then visits only what remains.
    	if (sHasCourseChanged) {
    		onCourseChanged();
    		sHasCourseChanged = false;
    	}
    	
    	if (sHasCatalogStatisticsChanged) {
    		updateCatalogs();
    		sHasCatalogStatisticsChanged = false;
    	}
    	
    	updateRecentRec();
    }

	private void updateCatalogs() {
		// Starts at index 1 to skip the root page, and reloads every non-root fragment still found
		// by its tag.
		for (int i = 1; i < mAreaPages.getChildCount(); i++) {
            NonRootCatalogFragment fg = (NonRootCatalogFragment)mFgMan.findFragmentByTag(getNonRootCatalogFragmentTag(i)); 
            if (fg != null) {
                fg.loadCatalog();
            }
        }
	}
	
	private void updateRecentRec() {
    	boolean hasRec = RecentRec.hasRec();
		boolean isShown = !mFgRecentRec.isHidden(); 
		mFgRecentRec.update();
		// The XOR is true only when the wanted visibility differs from the current one; for
		// example, a record present while the panel is hidden gives true and shows it.
		if (hasRec ^ isShown) {
			// recent record's visibility have changed
			FragmentTransaction ft = mFgMan.beginTransaction();
			if (hasRec) {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.show(mFgRecentRec);
			}else {
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.hide(mFgRecentRec);
			}
			ft.commit();
		}
	}

    private void updateCatalogTitle(int level, String catalogTitle) {
        // Looks up the title of the page that follows the source level; for source level 0 that is
        // level 1, which has no title view, so nothing is set.
        TextView tvTitle = mTVCatalogTitles.get(level + 1);
        if (tvTitle != null) {
            tvTitle.setText(catalogTitle);
        }
    }

    private void moveToActivePage(final int position) {
        // Posted so the scroll runs after the current message, when a page just added can be laid
        // out.
        mHScrollView.post(new Runnable() {

            @Override
            public void run() {
                mHScrollView.smoothScrollTo(position, 0);
            }
        });
    }

    @Override
    public void onCourseChanged() {
        // Keeps only index 0, dropping every non-root page before the course title and bank types
        // reload.
        removeLevelAfter(1);
        mFgCourseSelector.update();
        mFgBankType.loadBankType();
    }

    @Override
    public void onStepIntoNextLevel(Catalog catalog, int srcLevel) {
        int currTotalLevel = mAreaPages.getChildCount();
        View vPage = mPageViews.get(srcLevel);
        int position = 0;
        if (vPage != null) {
            // Scrolls to the left edge of the source page; level 0 has no cached page view, so its
            // position stays 0.
            position = vPage.getLeft();
        }
        // Example: with pages for levels 0 to 2 (count 3), a step from level 2 appends level 3, a
        // step from level 1 keeps level 2, and a step from level 0 removes from index 2 onward,
        // leaving level 1 as the only page after the source.
        if (1 == currTotalLevel - srcLevel) {
            appendLevel(srcLevel);
        } else if (2 == currTotalLevel - srcLevel) {
        	// 仅仅标题栏的close按钮应该显示, 不用操作什么了.
        } else {
        	// 级联关闭后面的所有级别的catalog范围选择窗口.
        	removeLevelAfter(srcLevel + 2);
        }
        updateCatalogTitle(srcLevel, catalog.getName());

        moveToActivePage(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_catalog_close:
            removeLevelAfter((Integer)v.getTag());
            break;
        }
    }

    private void appendLevel(int level) {
        // The page is inserted before the pending transactions run, so the fragment's container id
        // is attached; running them at once lets registerListener find the new fragment by tag.
        mAreaPages.addView(getPageView(level + 1), level + 1);
        mFgMan.executePendingTransactions();

        registerListener(level + 1);
    }

    private void removeLevelAfter(int level) {
        int pageCount = mAreaPages.getChildCount();
        // Removes children from index level to the end; if level equals the count, nothing is
        // removed.
        mAreaPages.removeViews(level, pageCount - level);

        // Unwires from the last level down to level; the fragments stay in the manager, so they
        // are still found by tag.
        for (int i = pageCount - 1; i >= level; i--)
            unregister(i);
    }

    private void registerListener(int level) {
        NonRootCatalogFragment currCatalogFg = (NonRootCatalogFragment) mFgMan.findFragmentByTag(getNonRootCatalogFragmentTag(level));
        if (currCatalogFg != null) {

            CatalogFragment prevCatalogFg;
            if (1 == level)
                prevCatalogFg = mFgRootCatalog;
            else
                prevCatalogFg = (CatalogFragment) mFgMan.findFragmentByTag(getNonRootCatalogFragmentTag(level - 1));
            // Lets a selection in the previous level reach this level's fragment.
            prevCatalogFg.registerOnStepIntoNextLevelListener(currCatalogFg);

            currCatalogFg.registerOnStepIntoNextLevelListener(this);
            mFgBankType.registerOnBankTypeChangedListener(currCatalogFg);
            // mFgCatalogScope is created with the level 1 page, which is always appended before
            // deeper levels, so it is set by the time this runs.
            mFgCatalogScope.registerOnCatalogScopeChanged(currCatalogFg);
        }
    }

    private void unregister(int level) {
        NonRootCatalogFragment currCatalogFg = (NonRootCatalogFragment) mFgMan.findFragmentByTag(getNonRootCatalogFragmentTag(level));
        if (currCatalogFg != null) {
            mFgBankType.unregisterOnBankTypeChangedListener(currCatalogFg);
            mFgCatalogScope.unregisterOnScopeChangedListener(currCatalogFg);
            currCatalogFg.unregisterOnStepIntoNextLevelListener(this);

            CatalogFragment prevCatalogFg;
            if (1 == level)
                prevCatalogFg = mFgRootCatalog;
            else
                prevCatalogFg = (CatalogFragment) mFgMan.findFragmentByTag(getNonRootCatalogFragmentTag(level - 1));

            if (prevCatalogFg != null) {
                prevCatalogFg.unregisterOnStepIntoNextLevelListener(currCatalogFg);
            }
        }
    }

    private View getPageView(int level) {
        View view = mPageViews.get(level);
        if (view == null) {
            view = initPageView(level);
            mPageViews.put(level, view);
        }
        return view;
    }

    private View initPageView(int level) {
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.leaf_catalog, null);
        View btnClose = view.findViewById(R.id.btn_catalog_close);
        // The tag is the page's own level, so its close button removes this page and every page
        // after it.
        btnClose.setTag(level);
        btnClose.setOnClickListener(this);

        ViewGroup areaHeader = (ViewGroup) view.findViewById(R.id.area_catalog_header_center);
        if (1 == level) {
            initCatalogScopeFragment(areaHeader);
        } else {
            initCatalogTitle(areaHeader, level);
        }

        ViewGroup areaList = (ViewGroup) view.findViewById(R.id.area_catalog_list);
        initCatalogListFragment(areaList, level);

        return view;
    }

    private String getNonRootCatalogFragmentTag(int level) {
        return "Catalog" + level;
    }

    private void initCatalogTitle(ViewGroup areaHeader, int level) {
        TextView tvCatalogTitle = (TextView) mInflater.inflate(R.layout.catalog_title, null);
        areaHeader.addView(tvCatalogTitle);
        mTVCatalogTitles.put(level, tvCatalogTitle);
    }

    private void initCatalogScopeFragment(ViewGroup areaHeader) {
        mFgCatalogScope = new CatalogScopeFragment();
        FragmentTransaction ft = mFgMan.beginTransaction();
        // Runs only on the first build of the level 1 page, because later appends reuse the cached
        // view.
        ft.add(areaHeader.getId(), mFgCatalogScope).commit();
    }

    private void initCatalogListFragment(ViewGroup areaList, int level) {
        NonRootCatalogFragment nonRootCatalogFg = new NonRootCatalogFragment(level);
        FragmentTransaction ft = mFgMan.beginTransaction();
        // The list area takes the level as its id so that the fragment can be added to a distinct
        // container on each page.
        areaList.setId(level);
        ft.add(areaList.getId(), nonRootCatalogFg, getNonRootCatalogFragmentTag(level)).commit();
    }
}
