/*
 * Drives QuizActivity through loading and grading answers, browse mode, the quit summary with its
 * redo-wrong replay, and resuming from a recent record, and checks how SimpleAsyncTask and
 * SimpleLoader report failures. The static helpers open and waitForQuestion are shared with
 * NotesTest. The instance helpers read the body ListView, whose child 0 is a header, so
 * sub-question i sits at child i+1. Every row read first populates the list through its shadow,
 * and every wait goes through TestSupport.idleUntil because loads finish in the background.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.common.SimpleLoader;
import com.up91.androidhd.domain.Answer;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Catalog.CatalogScope;
import com.up91.androidhd.domain.RecentRec;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.view.AboutActivity;
import com.up91.androidhd.view.catalog.CatalogActivity;
import com.up91.androidhd.view.quiz.QuizActivity;
import com.up91.common.android.async.SimpleAsyncTask;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * J7: practising a leaf chapter's questions against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Set by each test that opens the screen; options, result, submit, footer and panel all read
     * it, so they may be called only after open.
     */
    private QuizActivity quiz;

    @Before
    public void signIn() {
        Catalog.sCurrExerciseMode = CatalogScope.NEW;
        CatalogActivity.sHasCatalogStatisticsChanged = false;
        RecentRec.resetPref();
        TestSupport.signInAsNewUser();
        BankType.setCurrId(11);
    }

    /**
     * Builds and resumes the activity, then blocks until the first question is shown.
     */
    static QuizActivity open(Intent intent, String firstIndex, String firstBody) {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        waitForQuestion(quiz, firstIndex, firstBody);
        return quiz;
    }

    /** Waits until the position shows and the question whose (first) body has the words is loaded. */
    static void waitForQuestion(QuizActivity quiz, String index, String words) {
        // Both the index text and the body web view must match, because the index can change
        // before the new question's HTML arrives; row returns null until the list has a row with
        // an options area.
        TestSupport.idleUntil("question " + index, () -> {
            if (!index.equals(TestSupport.text(quiz, R.id.quiz_ctrl_index)) || row(quiz, 0) == null) {
                return false;
            }
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) row(quiz, 0)
                    .findViewById(R.id.quiz_body_content)).getLastLoadDataWithBaseURL();
            return loaded != null && loaded.data.contains(words);
        });
    }

    @Test
    public void answeringIsGradedExplainedCountedAndSummedUpOnQuit() {
        // The root chapter name is cached now so that the record saved on quit can carry it, as
        // checked after the summary.
        RecentRec.cacheRootCatalogName("第一章 会计概述");
        quiz = open(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("catalog_id", 10121), "1/3", "属于企业资产");
        // Four options in a RadioGroup mark a single choice; the third question shows that
        // multiple choice uses CheckBoxes instead.
        assertEquals(4, options(0).getChildCount());
        assertTrue(options(0) instanceof RadioGroup);
        // Option B's picture is fetched from the server and shown in its place.
        RadioButton optionB = (RadioButton) options(0).getChildAt(1);
        // The picture loads asynchronously, so the wait ends only once option B's text holds
        // exactly one ImageSpan whose drawable is 8 pixels wide.
        TestSupport.idleUntil("option B's picture", () -> {
            Spanned b = (Spanned) optionB.getText();
            ImageSpan[] images = b.getSpans(0, b.length(), ImageSpan.class);
            return images.length == 1 && images[0].getDrawable().getBounds().width() == 8;
        });
        assertEquals(View.INVISIBLE, panel(R.id.area_quiz_answer));

        // Nothing chosen: refused, nothing sent.
        submit();
        assertEquals("尚未作答", ShadowToast.getTextOfLatestToast());
        // No answer is stored for question 806, so the refusal happened before anything was saved.
        assertTrue(Answer.loadAnswers(806).isEmpty());

        // A wrong choice: graded, explained, counted.
        ((RadioButton) options(0).getChildAt(0)).performClick();
        submit();
        // The statistics-changed flag, cleared in signIn, marks the end of grading.
        TestSupport.idleUntil("the graded answer", () -> CatalogActivity.sHasCatalogStatisticsChanged);
        assertEquals("正确答案: B 我的答案: A", result(0));
        // After grading, the submit footer is gone and the answer and notes panels are visible;
        // the saved answer and the chapter's done count both reflect the wrong choice.
        assertEquals(View.GONE, footer());
        assertEquals(View.VISIBLE, panel(R.id.area_quiz_answer));
        assertTrue(TestSupport.text(quiz, R.id.quiz_answer).contains("库存商品是企业拥有或控制的"));
        assertEquals(View.VISIBLE, panel(R.id.area_quiz_notes));
        Answer saved = Answer.loadAnswer(806);
        assertEquals(Answer.AnswerResultType.WRONG, saved.getResultType());
        assertEquals(1, Catalog.loadStatistics(10121).getDoneCount());

        quiz.findViewById(R.id.quiz_ctrl_prev).performClick();
        assertEquals("已经是第一题", ShadowToast.getTextOfLatestToast());

        quiz.findViewById(R.id.quiz_ctrl_next).performClick();
        // The explanation is cleared as soon as next is pressed, before the second question has
        // loaded.
        assertEquals("the last explanation is cleared at once", "", TestSupport.text(quiz, R.id.quiz_answer));
        waitForQuestion(quiz, "2/3", "资产是由企业过去");
        // True/false options are labelled with a letter in parentheses before the text.
        assertEquals("(A) 对", ((RadioButton) options(0).getChildAt(0)).getText().toString());
        ((RadioButton) options(0).getChildAt(0)).performClick();
        // The flag is cleared before each further submit so that the next wait cannot pass on the
        // earlier value.
        CatalogActivity.sHasCatalogStatisticsChanged = false;
        submit();
        TestSupport.idleUntil("the second answer", () -> CatalogActivity.sHasCatalogStatisticsChanged);
        assertEquals("正确答案: 对 我的答案: 对", result(0));

        // Browse mode shows the answer and explanation of a question not yet answered.
        quiz.findViewById(R.id.quiz_ctrl_next).performClick();
        waitForQuestion(quiz, "3/3", "属于流动负债");
        assertTrue(options(0).getChildAt(0) instanceof CheckBox);
        assertEquals("", result(0));
        // The mode switcher toggles browse mode: the first click shows the expected answer and
        // hides the footer without any answer given, and the second click brings the footer back.
        quiz.findViewById(R.id.quiz_ctrl_mode_switcher).performClick();
        assertEquals("正确答案: ABD", result(0));
        assertEquals(View.GONE, footer());
        assertEquals(View.VISIBLE, panel(R.id.area_quiz_answer));
        quiz.findViewById(R.id.quiz_ctrl_mode_switcher).performClick();
        assertEquals(View.VISIBLE, footer());

        quiz.findViewById(R.id.quiz_ctrl_next).performClick();
        assertEquals("已经是最后一题", ShadowToast.getTextOfLatestToast());

        // Quit: the summary offers continue, redo wrong and finish; the recent record is saved.
        quiz.findViewById(R.id.quiz_ctrl_return).performClick();
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        // Two questions done with one wrong gives 50 percent.
        assertEquals("您做了 2 题，做错 1 题，正确率为 50％", shadowOf(summary).getMessage().toString());
        assertEquals("继续练习", summary.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(RecentRec.hasRec());
        assertEquals(10121, RecentRec.getCatalogId());
        // The record points at 808, the question on screen at quit, not the last one answered.
        assertEquals(808, RecentRec.getQuestionId());
        assertEquals(11, RecentRec.getBankId());
        assertEquals("第一章 会计概述", RecentRec.getRootCatalogName());

        // Redo wrong replays only the wrong one, fresh.
        summary.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Redo-wrong reloads only the wrongly answered question, as 1/1 with its result cleared.
        waitForQuestion(quiz, "1/1", "属于企业资产");
        assertEquals("", result(0));
        ((RadioButton) options(0).getChildAt(1)).performClick();
        CatalogActivity.sHasCatalogStatisticsChanged = false;
        submit();
        TestSupport.idleUntil("the redone answer", () -> CatalogActivity.sHasCatalogStatisticsChanged);
        assertEquals(Answer.AnswerResultType.CORRECT, Answer.loadAnswer(806).getResultType());

        quiz.findViewById(R.id.quiz_ctrl_return).performClick();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您做了 1 题，做错 0 题，正确率为 100％", shadowOf(last).getMessage().toString());
        // After the redo, the summary hides continue and redo-wrong and leaves only finish; finish
        // ends the activity with RESULT_OK once the main looper has run.
        assertFalse(last.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertFalse(last.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        last.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(quiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quiz).getResultCode());
    }

    @Test
    public void eachKindGetsItsOptionsAndAGroupShowsItsSharedBody() {
        quiz = open(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("catalog_id", 1011), "1/6", "会计的基本职能");
        // For each question this lists whether its options are radio buttons or check boxes, a
        // fragment of its body and its option count.
        String[] kinds = {"single", "multi", "multi", "single", "single"};
        String[] bodies = {"会计的基本职能", "会计基本假设", "会计信息质量要求", "会计的基本特征", "会计主体一定是法律主体"};
        int[] counts = {4, 4, 4, 2, 2};
        for (int i = 0; i < kinds.length; i++) {
            if (i > 0) {
                quiz.findViewById(R.id.quiz_ctrl_next).performClick();
                waitForQuestion(quiz, (i + 1) + "/6", bodies[i]);
            }
            assertEquals(counts[i], options(0).getChildCount());
            assertEquals(kinds[i], options(0) instanceof RadioGroup ? "single" : "multi");
        }
        // The brief answer (4th) offers its two fixed choices; true/false (5th) is 对 and 错.
        assertEquals("(B) 错", ((RadioButton) options(0).getChildAt(1)).getText().toString());
        quiz.findViewById(R.id.quiz_ctrl_prev).performClick();
        waitForQuestion(quiz, "4/6", bodies[3]);
        assertEquals("这题我会,对下答案", ((RadioButton) options(0).getChildAt(0)).getText().toString());
        // Three next clicks from 4/6 still end at 6/6, the last question.
        quiz.findViewById(R.id.quiz_ctrl_next).performClick();
        quiz.findViewById(R.id.quiz_ctrl_next).performClick();

        quiz.findViewById(R.id.quiz_ctrl_next).performClick();
        waitForQuestion(quiz, "6/6", "业务（1）应贷记");
        // The group's shared body is loaded into a separate web view, apart from the sub-question
        // rows.
        View shared = quiz.findViewById(R.id.wv_quiz_complexbody);
        assertEquals(View.VISIBLE, shared.getVisibility());
        assertTrue(((ShadowWebView) shadowOf((android.webkit.WebView) shared)).getLastLoadDataWithBaseURL().data
                .contains("甲公司2024年1月"));
        // The adapter count includes two extra rows besides the sub-questions, which leaves three;
        // a null row 3 confirms there is no fourth sub-question view.
        assertEquals(3, body(quiz).getAdapter().getCount() - 2);
        assertNull(row(quiz, 3));
    }

    @Test
    public void aRecentRecordResumesAtItsQuestionOrTheFirstWhenItIsGone() {
        // The record marks chapter 10121 and question 807, so resuming opens at 2/3; with question
        // 999 the screen falls back to 1/3.
        RecentRec.markCatalogId(10121);
        RecentRec.markQuestionId(807);
        RecentRec.markTime();
        Intent resume = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("from_record", true);
        open(resume, "2/3", "资产是由企业过去");

        RecentRec.markQuestionId(999);
        quiz = open(resume, "1/3", "属于企业资产");
        quiz.findViewById(R.id.quiz_ctrl_return).performClick();
        // Quitting rewrites the record with the question now shown.
        assertEquals(806, RecentRec.getQuestionId());
    }

    /** SimpleAsyncTask as the screens run it, with a failure that carries no message. */
    @Test
    public void aBackgroundFailureWithoutAMessageIsToldNotShownAsAResult() {
        // A one-element array lets the anonymous subclass set the flag from its callback.
        boolean[] shownAsResult = {false};
        new SimpleAsyncTask<Void, Void, String>(Robolectric.buildActivity(AboutActivity.class).setup().get()) {
            @Override
            protected String onLoad(Void... params) {
                throw new NullPointerException();
            }

            @Override
            protected void onUI(String result) {
                shownAsResult[0] = true;
            }
        }.execute();
        // The wait ends on either outcome, so a wrong path fails at the assertions below rather
        // than by timeout.
        TestSupport.idleUntil("the task's end", () -> shownAsResult[0] || ShadowToast.getTextOfLatestToast() != null);
        assertFalse(shownAsResult[0]);
        assertEquals("操作失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** SimpleLoader driven as QuizBodyFragment drives it, the first load failing after the reset. */
    @Test
    public void aQuestionLoadIsJudgedByItsOwnFailureAlone() throws Exception {
        // started tells the test that the first load is inside loadData, and reset holds it there
        // until the loader has been reset and started again.
        CountDownLatch started = new CountDownLatch(1), reset = new CountDownLatch(1);
        // loadData reads the id when it runs, so the first load captures 6559 and the restarted
        // load captures 806.
        int[] questionId = {6559};
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View data = new View(parent.getContext());
        parent.addView(data);
        SimpleLoader<Quiz> loader = new SimpleLoader<Quiz>(parent.getContext(), data) {
            @Override
            protected Quiz loadData() throws Exception {
                int id = questionId[0];
                started.countDown();
                reset.await();
                return Quiz.loadQuestion(id);
            }
        };
        Quiz[] delivered = new Quiz[1];
        loader.registerListener(0, (l, question) -> delivered[0] = question);
        loader.startLoading();
        started.await();
        // While the first load, for 6559, is blocked, the id changes and the loader is reset and
        // restarted. Releasing the latch lets both loads finish, and the data view stays visible
        // because only the current load's outcome counts.
        questionId[0] = 806;
        loader.reset();
        loader.startLoading();
        reset.countDown();
        TestSupport.idleUntil("question 806", () -> delivered[0] != null);
        assertEquals(View.VISIBLE, data.getVisibility());

        questionId[0] = 6559; // a load that fails by itself still shows its error
        loader.reset();
        loader.startLoading();
        // This time 6559 is the current load, so its failure shows the error view with the generic
        // message.
        TestSupport.idleUntil("the error view", () -> parent.findViewById(R.id.loader_error).getVisibility() == View.VISIBLE);
        assertEquals("操作失败，请重试", ((TextView) parent.findViewById(R.id.loader_tv_errormsg)).getText().toString());
    }

    private static ListView body(QuizActivity quiz) {
        return (ListView) quiz.findViewById(R.id.quiz_body);
    }

    /** The view of sub question i (the list's header comes first). */
    private static View row(QuizActivity quiz, int i) {
        ListView list = body(quiz);
        shadowOf(list).populateItems();
        View row = list.getChildAt(i + 1);
        // A child with no options area, such as a trailing extra row, counts as absent.
        return row == null || row.findViewById(R.id.quiz_body_options) == null ? null : row;
    }

    private ViewGroup options(int i) {
        // The options area wraps one child: the RadioGroup or the layout that holds the
        // CheckBoxes.
        ViewGroup area = (ViewGroup) row(quiz, i).findViewById(R.id.quiz_body_options);
        return (ViewGroup) area.getChildAt(0);
    }

    private String result(int i) {
        return ((TextView) row(quiz, i).findViewById(R.id.quiz_body_result)).getText().toString();
    }

    private void submit() {
        // The body is populated before the click, so its rows exist when the submit handler runs.
        shadowOf(body(quiz)).populateItems();
        quiz.findViewById(R.id.btn_quiz_submit).performClick();
    }

    private int footer() {
        // The footer is the submit button's parent; its visibility separates answer mode from the
        // graded and browse modes.
        return ((View) quiz.findViewById(R.id.btn_quiz_submit).getParent()).getVisibility();
    }

    /**
     * Panels are fragments found by container id, and the visibility of their root view is
     * returned.
     */
    private int panel(int fragmentId) {
        return quiz.getSupportFragmentManager().findFragmentById(fragmentId).getView().getVisibility();
    }
}
