/*
 * Checks the main screen's radio buttons against its TabHost, the buttons that open feedback,
 * settings and course selection, and the logout path from settings back to the main screen. Each
 * tab's content intent is run as its own activity. Logout needs saved credentials, so they are
 * written before settings opens. Settings' result is then passed back to the main screen, which
 * finishes.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.User;
import com.up91.androidhd.view.CourseSelectActivity;
import com.up91.androidhd.view.FavoritesActivity;
import com.up91.androidhd.view.MainSurroundingActivity;
import com.up91.androidhd.view.MoreAppActivity;
import com.up91.androidhd.view.SettingActivity;
import com.up91.androidhd.view.SplashActivity;
import com.up91.androidhd.view.SubmitActivity;
import com.up91.androidhd.view.catalog.CatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J5: the main screen's five tabs switched by radio buttons, and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void radioButtonsSwitchTheTabsAndButtonsOpenTheirScreens() {
        TestSupport.signInAsNewUser();
        MainSurroundingActivity main = Robolectric.buildActivity(MainSurroundingActivity.class).setup().get();
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        int[] buttons = {R.id.tab_practise, R.id.tab_favorite, R.id.tab_contest, R.id.tab_moreapp, R.id.tab_message};
        // screens[i] pairs with buttons[i]; three of the five tabs hold CatalogActivity.
        Class<? extends android.app.Activity>[] screens = new Class[] {CatalogActivity.class, FavoritesActivity.class, CatalogActivity.class,
                MoreAppActivity.class, CatalogActivity.class};
        // Going from the last tab down means every button causes a real change of tab, because tab
        // 0 is already current after setup.
        for (int i = buttons.length - 1; i >= 0; i--) {
            ((RadioButton) main.findViewById(buttons[i])).setChecked(true);
            assertEquals(i, tabHost.getCurrentTab());
            Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            assertEquals(screens[i].getName(), content.getComponent().getClassName());
            // The host can't embed a tab's activity: run the screen from the intent the tab holds.
            Robolectric.buildActivity(screens[i], content).setup();
        }
        // In this test's configuration the course button is hidden, unlike in the test below that
        // sets APP_ID.
        assertEquals(View.GONE, main.findViewById(R.id.bt_course).getVisibility());

        main.findViewById(R.id.bt_submit).performClick();
        assertEquals(SubmitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.bt_more).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), toSettings.intent.getComponent().getClassName());
        // A RESULT_REFRESH result leaves the main screen open.
        shadowOf(main).receiveResult(toSettings.intent, MainSurroundingActivity.RESULT_REFRESH, null);
        assertTrue(!main.isFinishing());
        // J11 logout: the session is cleared, the app starts over and the main screen closes too.
        User.UserInfo.write(main, TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD, true);
        // Settings is built from the same intent the main screen started it with.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();
        settings.findViewById(R.id.setting_logout_layout).performClick();
        // Confirming the dialog and idling the looper clears the user and the auto-login flag,
        // starts SplashActivity and finishes settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(User.getUser());
        assertFalse(User.UserInfo.isAutoLogin(main));
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Passing settings' own result code back is what makes the main screen finish too.
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void packetBuildShowsTheCourseButton() {
        // The controller is built before APP_ID changes but set up only after, so onCreate sees
        // "p1" and shows the course button.
        ActivityController<MainSurroundingActivity> controller = Robolectric.buildActivity(MainSurroundingActivity.class);
        Config.APP_ID = "p1";
        MainSurroundingActivity main = controller.setup().get();
        View course = main.findViewById(R.id.bt_course);
        assertEquals(View.VISIBLE, course.getVisibility());
        // The course button starts CourseSelectActivity for a result.
        course.performClick();
        assertEquals(CourseSelectActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
