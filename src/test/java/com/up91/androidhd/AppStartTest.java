/*
 * Robolectric test of a first and a second launch. It starts QuizServer once and checks that the
 * launcher activity is SplashActivity. It then follows the splash to the guide, pages through four
 * pages, recreates the guide and taps the one clickable image. Finally it resumes the splash and
 * expects LoginActivity to start and the splash to finish. A second splash launch goes straight to
 * sign-in, which shows that seeing the guide is remembered across launches.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.view.GuideActivity;
import com.up91.androidhd.view.LoginActivity;
import com.up91.androidhd.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quizserver.QuizServer;

/**
 * J1, and the app's start in its host: launches the manifest's launcher activity and follows the
 * screens it opens, printing each one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsTheGuideOnceThenTheSignInScreen() {
        QuizServer.startOnce();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails if the manifest's launcher is changed away from SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // On a fresh install, the first activity the splash starts must be the guide.
        Intent toGuide = TestSupport.nextStarted(splash.get());
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        ActivityController<GuideActivity> guideScreen = Robolectric.buildActivity(GuideActivity.class, toGuide).setup();
        GuideActivity guide = guideScreen.get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 to 3 are selected in turn. Idling the main looper lets page-change callbacks run
        // before the test checks that the guide is still open.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue("earlier pages don't leave the guide", !guide.isFinishing());
        }
        // Turning the tablet re-creates the guide, its pages included.
        guide = guideScreen.recreate().get();
        pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The click comes only after recreation, so the rebuilt pages must still mark the last
        // image clickable and finish the guide when it is tapped.
        lastPageImage(pager).performClick();
        assertTrue(guide.isFinishing());

        // Back on the splash screen, the stored version now matches: the sign-in screen opens.
        splash.pause().resume();
        Intent toLogin = TestSupport.nextStarted(splash.get());
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // A second launch skips the guide.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = TestSupport.nextStarted(again);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the sign-in screen from the splash's intent checks that it starts without
        // errors.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        System.out.println("LoginActivity shown");
    }

    /**
     * Scans the page views the pager has attached rather than the adapter, so only pages already
     * created are seen. It asserts that at most one page has a clickable image and returns that
     * image, or null.
     */
    private static View lastPageImage(ViewPager pager) {
        View found = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.iv_guide_element);
            // ImageViews are not clickable by default, so a clickable one marks the page whose tap
            // ends the guide.
            if (image != null && image.isClickable()) {
                assertNull("only the last page is clickable", found);
                found = image;
            }
        }
        return found;
    }
}
