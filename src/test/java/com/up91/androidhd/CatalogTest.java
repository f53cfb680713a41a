/*
 * Robolectric tests of CatalogActivity. They cover the bank tabs, the chapter pages stacked in
 * area_catalog_lists, counts and enabled rows for each scope, the recent-record panel, and the
 * error and retry state of the root list. Before each test, signIn resets the static scope, the
 * change flags and the recent-record preferences, then signs in as a new user, because those
 * statics outlive any one activity. open builds the activity. list, click, title and amount read
 * and drive rows through shadows and adapters; the shadows provide only the positions each adapter
 * has loaded, so waits go through TestSupport.idleUntil.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Catalog.CatalogScope;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.view.catalog.CatalogActivity;
import com.up91.androidhd.view.catalog.NonRootCatalogListAdapter;
import com.up91.androidhd.view.quiz.QuizActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * J6: question banks, the chapter pages with their counts and scope, the recent record; and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private ActivityController<CatalogActivity> controller;
    private CatalogActivity activity;
    private LinearLayout pages;

    @Before
    public void signIn() {
        // Static state survives from one test to the next in the same process. Without this reset,
        // a scope chosen in one test would change the counts in the next.
        Catalog.sCurrExerciseMode = CatalogScope.NEW;
        CatalogActivity.sHasCourseChanged = false;
        CatalogActivity.sHasCatalogStatisticsChanged = false;
        RecentRec.resetPref();
        // Every test starts as a user with no answers, and the expected counts depend on that.
        TestSupport.signInAsNewUser();
    }

    private void open() {
        controller = Robolectric.buildActivity(CatalogActivity.class).setup();
        activity = controller.get();
        // Holds one child per open chapter page. Page 0 is the root list, whose ListView lives in
        // a fragment, and list() handles that case.
        pages = (LinearLayout) activity.findViewById(R.id.area_catalog_lists);
    }

    /** Opens the screen and, on it, the first root chapter; answers page 1, the chapters of 101. */
    private ListView openChapterOne() {
        open();
        ListView roots = list(0);
        // The chapters load asynchronously, so the test idles until both root chapters have
        // arrived before clicking.
        TestSupport.idleUntil("the root chapters", () -> roots.getAdapter() != null && roots.getAdapter().getCount() == 2);
        click(roots, 0);
        // Looked up only after the click, because the click is what adds page 1.
        ListView level1 = list(1);
        TestSupport.idleUntil("the chapters of 101", () -> level1.getAdapter().getCount() == 2);
        return level1;
    }

    @Test
    public void banksAndChapterPagesLeadToAQuiz() {
        ListView level1 = openChapterOne();
        RadioGroup banks = (RadioGroup) activity.findViewById(R.id.rg_bank_type);
        assertEquals(3, banks.getChildCount());
        assertEquals("章节练习", ((RadioButton) banks.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) banks.getChildAt(0)).isChecked());
        // After selecting the first bank, BankType.getCurrId reports 11, the same id the recent
        // record stores later.
        assertEquals(11, BankType.getCurrId());
        assertEquals("第一章 会计概述", title(list(0), 0));
        assertEquals(2, pages.getChildCount());
        assertEquals("第二节 会计要素与会计等式", title(level1, 1));
        // A new user: every question of 1012's two leaves (806–810) is new.
        assertEquals("5题", amount(level1, 1));

        click(level1, 1);
        // Picking a chapter on the last page appends a new page, so the page count goes from 2 to
        // 3.
        assertEquals(3, pages.getChildCount());
        ListView level2 = list(2);
        TestSupport.idleUntil("the chapters of 1012", () -> level2.getAdapter().getCount() == 3);
        // The first row of a nested page stands for the whole chapter, so its count matches the
        // chapter's row on the page before, 5.
        assertEquals("本章所有", title(level2, 0));
        assertEquals("5题", amount(level2, 0));
        assertEquals("一、会计要素", title(level2, 1));
        // The new page's header repeats the title of the chapter that opened it.
        assertEquals("第二节 会计要素与会计等式", ((TextView) ((ViewGroup) pages.getChildAt(2)
                .findViewById(R.id.area_catalog_header_center)).getChildAt(0)).getText().toString());

        click(level2, 1);
        // A leaf opens QuizActivity for a result, carrying the leaf's catalog id, instead of
        // adding another page.
        Intent quiz = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(10121, quiz.getIntExtra("catalog_id", -1));

        // The recent record, once a quiz has saved one, shows and resumes it.
        Fragment recent = activity.getSupportFragmentManager().findFragmentById(R.id.area_recent_record);
        assertTrue(recent.isHidden());
        RecentRec.cacheRootCatalogName("第一章 会计概述");
        RecentRec.markRootCatalogName();
        RecentRec.markCatalogId(10121);
        RecentRec.markQuestionId(807);
        RecentRec.markBankId(11);
        RecentRec.markTime();
        // The test relies on pause and resume making the activity read again the record that the
        // RecentRec calls just stored.
        controller.pause().resume();
        TestSupport.idleUntil("the recent record", () -> !recent.isHidden());
        assertEquals("第一章 会计概述", ((TextView) activity.findViewById(R.id.tv_root_catalog_title)).getText().toString());
        activity.findViewById(R.id.area_recent_record_onclick).performClick();
        Intent resume = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The resumed quiz is flagged from_record, which sets it apart from one started by a
        // chapter click.
        assertTrue(resume.getBooleanExtra("from_record", false));
    }

    @Test
    public void scopeDecidesEachRowsCountAndWhetherItOpens() {
        // The expected values fix the arithmetic: for done, NEW is 10 − 6 = 4, and RIGHT is 4 of
        // the 6 done, which gives 66.67%. fresh has nothing done, so only ALL and NEW count its 4.
        Catalog done = new Gson().fromJson("{\"TC\":10,\"DC\":6,\"DOCC\":3,\"DSCC\":1}", Catalog.class);
        Catalog fresh = new Gson().fromJson("{\"TC\":4,\"DC\":0}", Catalog.class);
        NonRootCatalogListAdapter adapter = new NonRootCatalogListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(done, fresh));
        // Row i holds done's count and then fresh's count for scope i.
        int[][] expected = {{10, 4}, {4, 4}, {4, 0}, {2, 0}}; // ALL, NEW, RIGHT, WRONG
        CatalogScope[] scopes = {CatalogScope.ALL, CatalogScope.NEW, CatalogScope.RIGHT, CatalogScope.WRONG};
        for (int i = 0; i < scopes.length; i++) {
            Catalog.sCurrExerciseMode = scopes[i];
            assertEquals(expected[i][0], done.getTotleCountByScope());
            assertEquals(expected[i][1], fresh.getTotleCountByScope());
            // A row is enabled exactly when its count in the current scope is above zero; position
            // 1 is fresh.
            assertEquals(expected[i][1] > 0, adapter.isEnabled(1));
        }
        assertEquals(66.67f, done.getCorrectInPercent(), 0.01f); // right of done

        // On screen: a new user has no wrong answers, so the wrong scope disables every row.
        Catalog.sCurrExerciseMode = CatalogScope.NEW;
        ListView level1 = openChapterOne();
        assertTrue(level1.getAdapter().isEnabled(0));
        // The scope buttons set the static Catalog.sCurrExerciseMode and refresh the open page at
        // once, which is why no idle comes before the checks.
        activity.findViewById(R.id.rBtn_wrong).performClick();
        assertEquals(CatalogScope.WRONG, Catalog.sCurrExerciseMode);
        assertFalse(level1.getAdapter().isEnabled(0));
        assertEquals("0题", amount(level1, 0));
        activity.findViewById(R.id.rBtn_all).performClick();
        assertTrue(level1.getAdapter().isEnabled(0));
        // Under ALL the same row counts 6, where WRONG showed 0.
        assertEquals("6题", amount(level1, 0));
    }

    @Test
    public void pagesAreAppendedReusedAndRemoved() {
        ListView level1 = openChapterOne();
        ListView roots = list(0);
        click(level1, 1);
        ListView level2 = list(2);
        TestSupport.idleUntil("the chapters of 1012", () -> level2.getAdapter().getCount() == 3);

        // A pick on the page before the last reuses the last page.
        click(level1, 1);
        assertEquals(3, pages.getChildCount());
        // Reuse means the very same ListView object, not a rebuilt one.
        assertEquals(level2, list(2));

        // A pick on the root with three pages open drops the last one and reloads page 1.
        click(roots, 1);
        assertEquals(2, pages.getChildCount());
        // Page 1 keeps its ListView and refills it, so the old level1 reference now shows chapter
        // 102's rows.
        TestSupport.idleUntil("the chapters of 102", () -> "第一节 会计科目与账户".equals(title(level1, 0)));

        // A page's close button removes it and every page after it; the page comes back when asked.
        pages.getChildAt(1).findViewById(R.id.btn_catalog_close).performClick();
        assertEquals(1, pages.getChildCount());
        click(roots, 0);
        assertEquals(2, pages.getChildCount());
        // Waiting on the old level1 works because the returning page holds that same ListView.
        TestSupport.idleUntil("the chapters of 101 again", () -> "第一节 会计的概念与目标".equals(title(level1, 0)));
    }

    @Test
    public void aFailedLoadShowsTheRetryStateAndRetryLoads() {
        open();
        RadioGroup banks = (RadioGroup) activity.findViewById(R.id.rg_bank_type);
        // Waiting for the banks makes sure the first load has finished before the URL is broken.
        TestSupport.idleUntil("the banks", () -> banks.getChildCount() == 3);
        View rootPage = activity.getSupportFragmentManager().findFragmentById(R.id.area_root_catalog).getView();
        ListView roots = list(0);

        String apiUrl = Config.API_URL;
        Config.API_URL = "http://127.0.0.1:1/v1"; // nothing listens there
        ((RadioButton) banks.getChildAt(1)).setChecked(true);
        // Checking another bank reloads the roots from the unreachable URL, and the loader then
        // shows NetworkException's message.
        TestSupport.idleUntil("the error state", () -> rootPage.findViewById(R.id.loader_error).getVisibility() == View.VISIBLE);
        assertEquals("网络连接失败，请检查网络后重试",
                ((TextView) rootPage.findViewById(R.id.loader_tv_errormsg)).getText().toString());

        // The real URL is restored before the retry, so the retried request succeeds.
        Config.API_URL = apiUrl;
        rootPage.findViewById(R.id.loader_btn_retry).performClick();
        // The second bank has a single root chapter.
        TestSupport.idleUntil("the retried load", () -> roots.getVisibility() == View.VISIBLE && roots.getAdapter().getCount() == 1);
        // After a successful load the loader state view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, rootPage.findViewById(R.id.loader_state).getVisibility());
        assertEquals("2023年会计基础练习真题", title(roots, 0));
    }

    /**
     * Page 0's list comes from the root fragment's view, and any other page's list from its child
     * in pages. Asking for a page that is not open fails because view is null.
     */
    private ListView list(int page) {
        View view = pages.getChildAt(page);
        return (ListView) (page == 0
                ? activity.getSupportFragmentManager().findFragmentById(R.id.area_root_catalog).getView().findViewById(android.R.id.list)
                : view.findViewById(android.R.id.list));
    }

    private static void click(ListView list, int position) {
        // The ListView shadow needs its rows populated before an item click. Idling afterwards
        // runs whatever the click posted.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String title(ListView list, int position) {
        // Returns null for a row that has not loaded yet, so idleUntil conditions can poll without
        // throwing.
        if (list.getAdapter().getCount() <= position) {
            return null;
        }
        // Builds a fresh row from the adapter instead of reading the screen, so the result
        // reflects the current scope and data.
        View row = list.getAdapter().getView(position, null, list);
        // Nested pages use a different row layout and title id from the root list.
        TextView title = (TextView) row.findViewById(list.getAdapter() instanceof NonRootCatalogListAdapter
                ? R.id.level_two_list_item_title : R.id.tv_catalog_title);
        return title.getText().toString();
    }

    private static String amount(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Only rows on nested pages have an amount view.
        return ((TextView) row.findViewById(R.id.level_two_list_item_amount)).getText().toString();
    }
}
