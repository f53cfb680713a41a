/*
 * Walks the sign-in flows. The sign-in screen hands the credentials to LoadLoginActivity, which
 * signs in and goes on to the main screen, returns to sign-in on failure, or first asks for a
 * course. Registration returns the new account to the sign-in screen, and the splash screen signs
 * in with stored credentials. Each next activity is read from the previous one's started intents
 * and built with Robolectric, since Robolectric never starts it by itself. QuizServer.startOnce
 * runs before every test.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.EditText;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Course;
import com.up91.androidhd.domain.User;
import com.up91.androidhd.view.CourseSelectActivity;
import com.up91.androidhd.view.LoadLoginActivity;
import com.up91.androidhd.view.LoginActivity;
import com.up91.androidhd.view.MainSurroundingActivity;
import com.up91.androidhd.view.RegisterActivity;
import com.up91.androidhd.view.SplashActivity;
import com.up91.common.android.helper.SPrefHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quizserver.QuizServer;

/**
 * J2 sign in by hand, J3 register, J4 sign in automatically, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        QuizServer.startOnce();
    }

    @Test
    public void signInByHandSavesTheCredentialsAndOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txtUserName, TestSupport.DEMO_USER);
        type(login, R.id.txtPassword, TestSupport.DEMO_PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();

        // The intent LoginActivity started is rebuilt into LoadLoginActivity below, and the
        // sign-in screen finishes itself after handing over.
        Intent loading = TestSupport.nextStarted(login);
        assertEquals(LoadLoginActivity.class.getName(), loading.getComponent().getClassName());
        assertTrue(login.isFinishing());

        LoadLoginActivity loadLogin = Robolectric.buildActivity(LoadLoginActivity.class, loading).setup().get();
        loadLogin.onWindowFocusChanged(true); // starts the loading animation
        assertTrue(((AnimationDrawable) loadLogin.findViewById(R.id.imageLoading).getBackground()).isRunning());
        Intent main = TestSupport.nextStarted(loadLogin);
        assertEquals(MainSurroundingActivity.class.getName(), main.getComponent().getClassName());

        // Once the main screen is started, the user is held in memory, and the credentials and the
        // auto-login flag are stored, which the splash test later relies on.
        assertEquals(TestSupport.DEMO_USER, User.getUser().getUserName());
        User.UserInfo saved = User.read(app);
        assertEquals(TestSupport.DEMO_USER, saved.username);
        assertEquals(TestSupport.DEMO_PASSWORD, saved.password);
        assertTrue(User.UserInfo.isAutoLogin(app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndGoesBackToSignInWithTheFieldsFilled() {
        // Auto-login is switched on first so the test can see the failed sign-in turn it off.
        User.UserInfo.write(app, TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD, true);
        // The intent carries the name and a wrong password the same way the sign-in screen passes
        // them.
        Intent intent = new Intent(app, LoadLoginActivity.class)
                .putExtra("username", TestSupport.DEMO_USER).putExtra("password", "wrong123");
        LoadLoginActivity loadLogin = Robolectric.buildActivity(LoadLoginActivity.class, intent).setup().get();

        // A refused sign-in shows the server's message and returns to LoginActivity with the typed
        // values, which the rebuilt sign-in screen fills in.
        Intent back = TestSupport.nextStarted(loadLogin);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertFalse("auto-login is off", User.UserInfo.isAutoLogin(app));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals(TestSupport.DEMO_USER, TestSupport.text(login, R.id.txtUserName));
        assertEquals("wrong123", TestSupport.text(login, R.id.txtPassword));
    }

    @Test
    public void signInRefusesEmptyOrMalformedFieldsBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order: empty account, then email format, then password length from 7
        // to 12; "short" has five characters.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtUserName, "not-an-email");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("你的帐号的邮箱格式有误，请检查", ShadowToast.getTextOfLatestToast());

        type(login, R.id.txtUserName, TestSupport.DEMO_USER);
        type(login, R.id.txtPassword, "short");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码长度应该在7~12之间", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started LoadLoginActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerReturnsTheNewAccountWhichTheSignInScreenFillsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // Register is started for a result, so its intent comes from the for-result list.
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // A name taken from the nanosecond clock keeps the account new on each run, since a taken
        // name is refused.
        String name = "r" + System.nanoTime() % 1000000000L + "@example.com";
        type(register, R.id.txtUserName, name);
        type(register, R.id.txtPassword, "newpass1");
        type(register, R.id.txtNickName, "小明同学");
        register.findViewById(R.id.btnRegister).performClick();
        TestSupport.idleUntil("registration", register::isFinishing);

        // Result code 10 carries the new account back; receiveResult hands it to the sign-in
        // screen, which fills both fields, and the account then signs in directly.
        assertEquals(10, shadowOf(register).getResultCode());
        Intent result = shadowOf(register).getResultIntent();
        shadowOf(login).receiveResult(toRegister, 10, result);
        assertEquals(name, TestSupport.text(login, R.id.txtUserName));
        assertEquals("newpass1", TestSupport.text(login, R.id.txtPassword));
        assertEquals(name, User.login(name, "newpass1").getUserName());
    }

    @Test
    public void registerRefusesEachRuleAndATakenName() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds a name, a password, a nickname and the expected toast, and each row
        // breaks one rule while keeping valid the fields checked before it.
        String[][] cases = {
                {"ab", "newpass1", "小明同学", "帐号长度应该在3~30之间"},
                {"someone@example", "newpass1", "小明同学", "你的帐号的邮箱格式有误，请检查"},
                {"someone@example.com", "", "小明同学", "密码不能为空"},
                {"someone@example.com", "newpass1234567", "小明同学", "密码长度应该在7~12之间"},
                {"someone@example.com", "newpass1", "", "昵称不能为空"},
                {"someone@example.com", "newpass1", "小", "昵称长度应该在4～20位之间,一个汉字占两位"},
        };
        for (String[] c : cases) {
            type(register, R.id.txtUserName, c[0]);
            type(register, R.id.txtPassword, c[1]);
            type(register, R.id.txtNickName, c[2]);
            register.findViewById(R.id.btnRegister).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        type(register, R.id.txtUserName, TestSupport.DEMO_USER);
        type(register, R.id.txtPassword, "newpass1");
        type(register, R.id.txtNickName, "小明同学");
        register.findViewById(R.id.btnRegister).performClick();
        // The taken name passes every local rule and is refused only by the server's reply, so the
        // screen stays open.
        TestSupport.idleUntil("the server's refusal", () -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void storedCredentialsSignInAutomaticallyFromTheSplashScreen() {
        // With a Version stored in app_info and the credentials saved with auto-login on, the
        // splash screen starts LoadLoginActivity carrying the stored password.
        new SPrefHelper(app, "app_info").put("Version", 1);
        User.UserInfo.write(app, TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent loading = TestSupport.nextStarted(splash);
        assertEquals(LoadLoginActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(TestSupport.DEMO_PASSWORD, loading.getStringExtra("password"));

        LoadLoginActivity loadLogin = Robolectric.buildActivity(LoadLoginActivity.class, loading).setup().get();
        Intent main = TestSupport.nextStarted(loadLogin);
        assertEquals(MainSurroundingActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void packetBuildPicksACourseBeforeTheMainScreen() {
        // APP_ID p1 and a cleared current course make LoadLoginActivity ask for a course before
        // the main screen.
        Config.APP_ID = "p1";
        Course.saveCurrentCourse(0, null); // no course chosen yet
        Intent intent = new Intent(app, LoadLoginActivity.class)
                .putExtra("username", TestSupport.DEMO_USER).putExtra("password", TestSupport.DEMO_PASSWORD);
        LoadLoginActivity loadLogin = Robolectric.buildActivity(LoadLoginActivity.class, intent).setup().get();

        // The course screen is started for a result after the background sign-in completes, so the
        // test waits for it.
        TestSupport.idleUntil("the course choice", () -> shadowOf(loadLogin).peekNextStartedActivityForResult() != null);
        Intent toSelect = shadowOf(loadLogin).getNextStartedActivityForResult().intent;
        assertEquals(CourseSelectActivity.class.getName(), toSelect.getComponent().getClassName());
        assertTrue(toSelect.getBooleanExtra("from_load", false));

        CourseSelectActivity select = Robolectric.buildActivity(CourseSelectActivity.class, toSelect).setup().get();
        android.widget.ListView courses = (android.widget.ListView) select.findViewById(R.id.course_listview);
        TestSupport.idleUntil("the package's courses", () -> courses.getAdapter().getCount() == 2);
        // Picking the first of the two courses joins it, finishes with RESULT_OK and makes 1632
        // the current course id.
        shadowOf(courses).performItemClick(0);
        TestSupport.idleUntil("joining the course", select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(1632, Course.getCurrID());

        // Passing RESULT_OK back lets LoadLoginActivity go on to the main screen.
        shadowOf(loadLogin).receiveResult(toSelect, Activity.RESULT_OK, null);
        Intent main = TestSupport.nextStarted(loadLogin);
        assertEquals(MainSurroundingActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void anExpiredAccessTokenIsRenewedAndTheCallStillAnswered() {
        TestSupport.signInAsNewUser();
        BankType.setCurrId(11);
        // With the tokens expired, the catalog call must renew its access token and still return
        // the two root chapters.
        QuizServer.expireTokens();
        List<Catalog> roots = Catalog.listFromRemote(0);
        assertEquals(2, roots.size());
        assertEquals("第一章 会计概述", roots.get(0).getName());
    }

    /**
     * A package-level helper that sets the field's text directly, with no key events or focus
     * changes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
