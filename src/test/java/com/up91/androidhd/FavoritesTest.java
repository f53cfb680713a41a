/*
 * Marks a question from the quiz screen, finds it in the favourites list under its chapter, starts
 * retest and review sessions from that row, and unmarks it again. It also checks that a recreated
 * favourites screen still loads its list, and that a mark which fails on the network is rolled
 * back on the star. Setup puts the catalog in NEW mode, signs in a new user and selects bank type
 * 11 before any quiz is opened. QuizTest.open is given an intent together with the expected
 * position label and question text.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Catalog.CatalogScope;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.view.FavoritesActivity;
import com.up91.androidhd.view.quiz.QuizActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J8: marking questions, the favourites list, and practising the marked questions again.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Before
    public void signIn() {
        // The exercise mode is a static field, so it is set on every run rather than left to
        // whatever an earlier test chose.
        Catalog.sCurrExerciseMode = CatalogScope.NEW;
        TestSupport.signInAsNewUser();
        BankType.setCurrId(11);
    }

    @Test
    public void aMarkedQuestionIsListedByChapterAndCanBeRetestedOrReviewed() {
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        View page = favorites.get().findViewById(android.R.id.content);
        // A new user has no marks, so the first load shows the empty view; the test waits because
        // the list loads only after setup.
        TestSupport.idleUntil("the empty state", () -> page.findViewById(R.id.loader_empty).getVisibility() == View.VISIBLE);
        assertEquals("目前还没有收藏喔", ((TextView) page.findViewById(R.id.loader_tv_empty)).getText().toString());

        QuizActivity quiz = QuizTest.open(intent(10121), "1/3", "属于企业资产");
        ToggleButton star = (ToggleButton) quiz.findViewById(R.id.quiz_ctrl_fav);
        assertFalse(star.isChecked());
        // The mark is confirmed through Quiz.isFavored on question 806, not just through the
        // toggle's own state.
        star.performClick();
        TestSupport.idleUntil("the mark on the server", () -> Quiz.isFavored(806));
        assertTrue(star.isChecked());

        // Pausing and resuming the screen is what makes it show the new mark here.
        favorites.pause().resume();
        ListView list = (ListView) favorites.get().findViewById(R.id.favorate_lv);
        TestSupport.idleUntil("the favourites", () -> list.getAdapter().getCount() == 1);
        // populateItems lays out the rows so that getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("第一章 会计概述", ((TextView) row.findViewById(R.id.favorate_subject_name)).getText().toString());
        assertEquals("1题", ((TextView) row.findViewById(R.id.favorate_subject_totalcount)).getText().toString());

        // Retest starts QuizActivity with from_fav set, catalog 101 and quiz_mode 1; that session
        // holds only the one marked question, still starred.
        row.findViewById(R.id.retest_btn).performClick();
        Intent retest = shadowOf(favorites.get()).getNextStartedActivity();
        assertTrue(retest.getBooleanExtra("from_fav", false));
        assertEquals(101, retest.getIntExtra("catalog_id", -1));
        assertEquals(1, retest.getIntExtra("quiz_mode", -1));
        QuizActivity again = QuizTest.open(retest, "1/1", "属于企业资产");
        assertTrue(((ToggleButton) again.findViewById(R.id.quiz_ctrl_fav)).isChecked());

        // Review starts with quiz_mode 2, which opens the question with the mode switcher checked.
        row.findViewById(R.id.review_btn).performClick();
        Intent review = shadowOf(favorites.get()).getNextStartedActivity();
        assertEquals(2, review.getIntExtra("quiz_mode", -1));
        QuizActivity browsing = QuizTest.open(review, "1/1", "属于企业资产");
        assertTrue(((ToggleButton) browsing.findViewById(R.id.quiz_ctrl_mode_switcher)).isChecked());

        // Unmarking takes it off the server.
        star.performClick();
        // The first quiz screen's star is reused, so the mark is removed through that screen's
        // toggle.
        TestSupport.idleUntil("the mark removed", () -> !Quiz.isFavored(806));
    }

    @Test
    public void aRecreatedFavouritesScreenStillGetsItsList() {
        // The mark is set directly through Quiz.setFavor, so only the screen's loading is
        // exercised.
        assertTrue(Quiz.setFavor(true, 806));
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        TestSupport.idleUntil("the favourites", () -> count(favorites) == 1);
        // recreate replaces the activity, and favorites.get() then returns the new instance, which
        // has to load the list on its own.
        favorites.recreate();
        TestSupport.idleUntil("the favourites on the new screen", () -> count(favorites) == 1);
    }

    private static int count(ActivityController<FavoritesActivity> favorites) {
        return ((ListView) favorites.get().findViewById(R.id.favorate_lv)).getAdapter().getCount();
    }

    @Test
    public void aFailedMarkRollsTheStarBack() {
        QuizActivity quiz = QuizTest.open(intent(10121), "1/3", "属于企业资产");
        ToggleButton star = (ToggleButton) quiz.findViewById(R.id.quiz_ctrl_fav);
        // Waits until the star reads unchecked with no toast shown, so the loaded state is settled
        // before the click.
        TestSupport.idleUntil("the star's state", () -> ShadowToast.shownToastCount() == 0 && !star.isChecked());
        // The API address is static, so it is saved here and put back in the finally block;
        // otherwise later tests would use the unreachable one.
        String apiUrl = Config.API_URL;
        Config.API_URL = "http://127.0.0.1:1/v1"; // nothing listens there
        try {
            star.performClick();
            // The star turns checked at once on click; when the request fails it flips back and
            // the network-error toast appears.
            assertTrue(star.isChecked());
            TestSupport.idleUntil("the roll-back", () -> !star.isChecked());
            assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            Config.API_URL = apiUrl;
        }
        // With the address restored, the server confirms that no mark was stored.
        assertFalse(Quiz.isFavored(806));
    }

    private static Intent intent(int catalogId) {
        return new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("catalog_id", catalogId);
    }
}
