/*
 * Calls domain and helper methods directly, with no screen involved, and checks what comes back
 * for saved answers, notes, marks, sample-question lookups, query encoding, cleared credentials,
 * error messages and the about screen's two actions. The before hook signs in a new user, so
 * answers, notes and marks all start empty. Several tests write and then read back within one
 * method, such as answering question 800 and loading that answer, so the order of calls inside
 * each test matters.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.up91.androidhd.common.tool.ExceptionHandler;
import com.up91.androidhd.domain.Answer;
import com.up91.androidhd.domain.Note;
import com.up91.androidhd.domain.User;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.domain.quiz.QuizType;
import com.up91.androidhd.view.AboutActivity;
import com.up91.androidhd.view.LoginActivity;
import com.up91.androidhd.view.SplashActivity;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NetworkException;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.helper.SPrefHelper;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

/**
 * J15: the domain calls that no screen makes, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainCallsTest {

    /**
     * The Robolectric application is the Context passed to the preference and user-info calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestSupport.signInAsNewUser();
    }

    @Test
    public void savedAnswersComeBackWithTheirResultCostAndTime() throws Exception {
        Quiz quiz = Quiz.loadQuestion(800);
        // Option index 1 of the first sub-question is checked and genActualAnswer runs before
        // submit, so the saved answer later reads back as "B".
        quiz.getSubQuestions().get(0).check(1, true);
        quiz.genActualAnswer();
        // Taken before submit so the saved answer time can be checked to fall within 60 seconds of
        // it.
        long before = System.currentTimeMillis();
        // The argument 12 is the cost in seconds, which comes back from getCostSeconds.
        assertEquals(Answer.AnswerResultType.CORRECT, quiz.submit(12)[0]);

        // Asking for 800 and 801 yields one answer because 801 was never answered, and
        // loadAnswer(801) is null for the same reason.
        List<Answer> answers = Answer.loadAnswers(800, 801);
        assertEquals(1, answers.size());
        Answer answer = answers.get(0);
        assertEquals(800, answer.getQuestionId());
        assertEquals(Answer.AnswerResultType.CORRECT, answer.getResultType());
        assertEquals(12, answer.getCostSeconds());
        assertTrue(Math.abs(answer.getAnswerTime().getTime() - before) < 60000);
        assertEquals("B", answer.getAnswers().get(0).getAnswer());
        assertNull(Answer.loadAnswer(801));

        // With no ids at all, loadAnswers throws an IllegalArgumentException carrying this
        // message.
        IllegalArgumentException none = assertThrows(IllegalArgumentException.class, () -> Answer.loadAnswers());
        assertEquals("未指定题目ID", none.getMessage());
    }

    @Test
    public void notesAreDiggedOnceAndPagedNewestFirst() {
        Note teachers = Note.listOthersNotes(802, -1).get(0);
        assertEquals("王老师", teachers.getNickName());
        // A user can digg a note only once: the first call returns true, the second false, and a
        // fresh read shows a count one higher than this object's count, which was read before
        // either digg.
        assertTrue(teachers.digg());
        assertFalse("a second digg by the same user", teachers.digg());
        assertEquals(teachers.getDigCount() + 1, Note.listOthersNotes(802, -1).get(0).getDigCount());
        // Digging note id 803 throws OperationFailException with the server's message that the
        // note does not exist.
        OperationFailException missing = assertThrows(OperationFailException.class, () -> new Note(803, "无").digg());
        assertEquals("你要顶的笔记不存在", missing.getMessage());

        // The static and the instance form of submit both save a note; listMyNotes(0, 1) and
        // listMyNotes(1, 1) then return one note each, newest first.
        assertTrue(Note.submit(800, "第一条笔记"));
        assertTrue(new Note(801, "第二条笔记").submit());
        assertEquals("第二条笔记", Note.listMyNotes(0, 1).get(0).getContent());
        assertEquals("第一条笔记", Note.listMyNotes(1, 1).get(0).getContent());
        assertEquals(2, Note.listMyNotes(0, 10).size());
    }

    @Test
    public void marksAreRemovedInOneCall() {
        assertTrue(Quiz.setFavor(true, 800));
        assertTrue(Quiz.setFavor(true, 801));
        // disfavorBatch takes several ids and clears both marks with a single call.
        assertTrue(Quiz.disfavorBatch(800, 801));
        assertFalse(Quiz.isFavored(800));
        assertFalse(Quiz.isFavored(801));
    }

    @Test
    public void sampleQuestionsAreFoundByScanningIds() {
        // getQuestionByType scans question ids until it meets the asked type; for GROUP the first
        // hit is 805.
        Quiz group = Quiz.getQuestionByType(QuizType.GROUP);
        assertEquals(QuizType.GROUP, group.getBaseQuestionType());
        assertEquals(805, group.getId());

        // getSpecQuestion takes a rule object instead of a type; a single-choice rule finds 6560.
        Quiz single = Quiz.getSpecQuestion(new Quiz.QuestionTypeRule(QuizType.SINGLE_CHOICE));
        assertEquals(6560, single.getId());

        // No question of the kind: the scan ends after a run of missing ids.
        assertThrows(OperationFailException.class, () -> Quiz.getQuestionByType(QuizType.COMPLETION));
    }

    @Test
    public void aGetRequestCarriesItsValuesEncoded() {
        // appendToUrl percent-encodes the value: the space becomes %20 rather than +, ampersand
        // and equals sign are escaped so they cannot split the query, and the non-ASCII character
        // becomes its UTF-8 bytes.
        assertEquals("/list?q=a%20b%26c%3D%E4%BC%9A", new Params().put("q", "a b&c=会").appendToUrl("/list"));
    }

    @Test
    public void clearedCredentialsSendTheNextLaunchToSignIn() {
        new SPrefHelper(app, "app_info").put("Version", 1);
        User.UserInfo.write(app, TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD, true);
        // clearUserInfo removes both the saved user and the auto-login flag written just before,
        // so read returns null and the splash screen routes to LoginActivity.
        User.clearUserInfo(app);
        assertNull(User.read(app));
        assertFalse(User.UserInfo.isAutoLogin(app));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void exceptionsAreToldInTheUsersWords() {
        // parseExceptionInfo picks the message by exception type: a BizException passes its own
        // message through, ClientProtocolException and IOException share one message, and any
        // unlisted type gets the generic fallback.
        assertEquals("网络连接失败，请检查网络后重试", ExceptionHandler.parseExceptionInfo(new NetworkException()));
        assertEquals("该用户名已被注册", ExceptionHandler.parseExceptionInfo(new BizException("该用户名已被注册")));
        assertEquals("服务器连接错误,请稍后重试", ExceptionHandler.parseExceptionInfo(new ClientProtocolException()));
        assertEquals("服务器连接错误,请稍后重试", ExceptionHandler.parseExceptionInfo(new IOException()));
        assertEquals("获取数据错误,请稍后重试", ExceptionHandler.parseExceptionInfo(new JSONException("bad")));
        assertEquals("未知错误", ExceptionHandler.parseExceptionInfo(new IllegalStateException()));
    }

    @Test
    public void theExitDialogEndsTheProcessAndBrightnessOpensTheDisplaySettings() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // changeBright starts the system display settings for a result.
        screen.changeBright();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        screen.showExitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出程序吗?", shadowOf(dialog).getTitle().toString());
        // trapExit runs the block and returns the exit status it caught; the looper is idled
        // inside the block so work queued by the neutral button runs before the trap ends, giving
        // status 0.
        assertEquals(0, TestSupport.trapExit(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
    }
}
