/*
 * Drives the course picker through Robolectric after a fresh sign-in. It checks that the default
 * configuration lists one course and closes without flagging a change. It checks that with APP_ID
 * set to "p1" the picker lists two courses, refuses the second with a toast and joins the first.
 * It also checks that the close button finishes with a cancelled result. The before hook clears
 * the static change flags on CatalogActivity and FavoritesActivity so the assertions on them
 * reflect only the current test.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.view.CourseSelectActivity;
import com.up91.androidhd.view.FavoritesActivity;
import com.up91.androidhd.view.catalog.CatalogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J13: choosing and joining a course.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseSelectTest {

    @Before
    public void signIn() {
        TestSupport.signInAsNewUser();
        // Both flags are static, so a value set by an earlier test could otherwise carry over into
        // this one.
        CatalogActivity.sHasCourseChanged = false;
        FavoritesActivity.sNeedUpdate = false;
    }

    @Test
    public void thisBuildListsItsCourseAndTheCurrentOneJustCloses() {
        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class).setup().get();
        // The adapter is only filled after the looper runs, so the helper waits for exactly one
        // row before the title is read.
        ListView courses = list(select, 1);
        assertEquals("会计基础练习", title(courses, 0));
        // Picking the course that is already current finishes the screen and leaves the catalog's
        // change flag false.
        shadowOf(courses).performItemClick(0);
        assertTrue(select.isFinishing());
        assertFalse(CatalogActivity.sHasCourseChanged);
    }

    @Test
    public void packetBuildJoinsTheChosenCourseAndRefusesOneWaitingForAudit() {
        // With APP_ID set to "p1" the picker offers a second course and the catalog shows a
        // selector for it.
        Config.APP_ID = "p1";
        Course.saveCurrentCourse(0, null); // no course chosen yet
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        catalog.findViewById(R.id.iv_course_selector).performClick();
        // Clicking the selector only records the start intent, so the picker is built directly on
        // the next line.
        assertEquals(CourseSelectActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class).setup().get();
        ListView courses = list(select, 2);
        assertEquals("会计基础练习", title(courses, 0));

        // Position 1 is refused by the server; after the refusal toast the screen stays open, the
        // list stays visible and the current course id is still 0.
        shadowOf(courses).performItemClick(1);
        TestSupport.idleUntil("the refusal", () -> "课程开通失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(select.isFinishing());
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals(0, Course.getCurrID());

        shadowOf(courses).performItemClick(0);
        // Joining finishes the screen only once the server answers, so the test idles until then
        // before checking the saved course id 1632, its name and both raised flags.
        TestSupport.idleUntil("joining", select::isFinishing);
        assertEquals(1632, Course.getCurrID());
        assertEquals("会计基础练习", Course.getCurrName());
        assertTrue(CatalogActivity.sHasCourseChanged);
        assertTrue(FavoritesActivity.sNeedUpdate);
    }

    @Test
    public void closingAnswersCancelled() {
        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class).setup().get();
        select.findViewById(R.id.closeBtn).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    private static ListView list(CourseSelectActivity select, int count) {
        ListView courses = (ListView) select.findViewById(R.id.course_listview);
        // Polls through idleUntil until the adapter count equals the expected count; the label
        // names what was awaited.
        TestSupport.idleUntil("the courses", () -> courses.getAdapter().getCount() == count);
        return courses;
    }

    private static String title(ListView courses, int position) {
        // The row is built straight from the adapter with no recycled view, so it works whether or
        // not the ListView has laid out any children.
        View row = courses.getAdapter().getView(position, null, courses);
        return ((TextView) row.findViewById(R.id.course_title)).getText().toString();
    }
}
