/*
 * Covers the settings screen rows. Sharing opens a chooser around an ACTION_SEND, and the shortcut
 * row broadcasts an install-shortcut intent that launches SplashActivity. About opens a page with
 * a link, quit asks for confirmation and ends the process, and the update row offers a newer
 * version or reports a failure. The last test checks that the catalog screen runs the update check
 * at most once per Config.Update.CHECK_INTERVAL, keyed on the lastCheckTime preference. Every test
 * starts signed in as a new user with a freshly built settings screen.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.User;
import com.up91.androidhd.view.AboutActivity;
import com.up91.androidhd.view.SettingActivity;
import com.up91.androidhd.view.SplashActivity;
import com.up91.androidhd.view.catalog.CatalogActivity;
import com.up91.common.android.helper.SPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * J11 settings (share, shortcut, about, quit; logout is in MainScreenTest) and J12 the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @Before
    public void open() {
        TestSupport.signInAsNewUser();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void shareShortcutAndAbout() {
        settings.findViewById(R.id.setting_recommend_layout).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("会计基础练习pad客户端"));

        settings.findViewById(R.id.setting_createshort_layout).performClick();
        // The shortcut goes out as a broadcast, so it is read from the application's broadcast
        // list rather than from started activities.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("LearnHub题库", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        settings.findViewById(R.id.setting_about_layout).performClick();
        Intent toAbout = shadowOf(settings).getNextStartedActivity();
        // The intent captured from settings is replayed to build AboutActivity, because
        // Robolectric does not start it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        Spanned text = (Spanned) ((TextView) about.findViewById(R.id.txtContent_about)).getText();
        assertTrue(text.toString().contains("LearnHub题库"));
        // The first URLSpan in the about text carries the site link.
        assertEquals("http://c.learnhub.example/", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        about.findViewById(R.id.closeBtn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void quitAfterConfirmingEndsTheProcess() {
        settings.findViewById(R.id.setting_quit_layout).performClick();
        // TestSupport.trapExit runs the confirmation, which ends the process, and must return 0;
        // afterwards no user is signed in, the settings screen is finishing and the home screen
        // was started.
        assertEquals(0, TestSupport.trapExit(() -> confirm("是否退出？")));
        assertNull(User.getUser());
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void theUpdateRowOffersTheNewerVersionAndOpensItsDownload() {
        settings.findViewById(R.id.setting_update_layout).performClick();
        TestSupport.idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download starts from the dialog's click handler, so the main looper is idled before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Config.Update.LATEST_VERSION_APK, download.getDataString());
        assertEquals("https", download.getData().getScheme());

        Config.UPDATE_URL = "http://127.0.0.1:1/android_version"; // nothing listens there
        settings.findViewById(R.id.setting_update_layout).performClick();
        // With nothing listening, the check is reported as failed by a toast.
        TestSupport.idleUntil("the failure", () -> "检查更新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCatalogScreenChecksForUpdatesOncePerInterval() {
        Robolectric.buildActivity(CatalogActivity.class).setup();
        // The first catalog screen runs the check and shows one update dialog.
        TestSupport.idleUntil("the update dialog", () -> ShadowDialog.getShownDialogs().size() == 1);

        CatalogActivity again = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        RadioGroup banks = (RadioGroup) again.findViewById(R.id.rg_bank_type);
        // Waiting for the three bank buttons gives the second screen time to run any check before
        // the dialog count is compared.
        TestSupport.idleUntil("the banks, loaded after any check", () -> banks.getChildCount() == 3);
        assertEquals("no second check within the interval", 1, ShadowDialog.getShownDialogs().size());

        SPrefHelper prefs = new SPrefHelper(app, "app_update");
        // Backdating lastCheckTime to one millisecond past the interval makes the next catalog
        // screen check again and show a second dialog.
        prefs.put("lastCheckTime", System.currentTimeMillis() - Config.Update.CHECK_INTERVAL - 1);
        Robolectric.buildActivity(CatalogActivity.class).setup();
        TestSupport.idleUntil("a check after the interval", () -> ShadowDialog.getShownDialogs().size() == 2);
    }

    /**
     * Checks the latest dialog's message, presses its positive button, and idles the main looper
     * so that work posted by the click runs.
     */
    private void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
