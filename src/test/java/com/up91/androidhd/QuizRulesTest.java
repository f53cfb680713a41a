/*
 * Checks the quiz domain rules without any screen. Questions are parsed from JSON by a Gson that
 * routes sub-questions through SubQuizDeserializer, and each kind's check, toggle and genAA
 * sequence is traced to its expected answer, committed answer and grade. It also covers refusing
 * an unanswered quiz or group sub-question, refusing an unknown kind while parsing, and how
 * ResultExtractor turns replies into values or exceptions. genAA must run after the choices change
 * before getGeneralAA, getAADisp and isRight reflect them.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.up91.androidhd.common.exception.IllegalAnswerException;
import com.up91.androidhd.common.exception.UnsupportedQuizTypeException;
import com.up91.androidhd.domain.quiz.AbstractSubQuiz;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.domain.quiz.SubQuizDeserializer;
import com.up91.androidhd.domain.util.ResultExtractor;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The rules J7 rests on: each kind's answers, committing answers, unknown kinds, and reading the
 * server's results.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    /**
     * The deserializer is registered for the abstract type, so each SubQuestions element becomes
     * the class its BaseQuestionType selects; a type with no class throws inside fromJson.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(AbstractSubQuiz.class, new SubQuizDeserializer()).create();

    /**
     * Builds a quiz with id 1 and the shared explanation that getExplanation later puts first; for
     * example, quiz(50, a, b) gives a group of two sub-questions.
     */
    private static Quiz quiz(int type, String... subs) {
        return GSON.fromJson("{\"Id\":1,\"BaseQuestionType\":" + type + ",\"ComplexExplanation\":\"共同解析\","
                + "\"SubQuestions\":[" + String.join(",", subs) + "]}", Quiz.class);
    }

    /**
     * Every option gets the same text, so only the count matters; sub(15, "AC", 3) gives a
     * multiple choice over three options that expects A and C and is explained as 解析15.
     */
    private static String sub(int type, String answer, int options) {
        String[] texts = new String[options];
        Arrays.fill(texts, "\"选项\"");
        return "{\"BaseQuestionType\":" + type + ",\"Answer\":\"" + answer + "\",\"Explanation\":\"解析" + type
                + "\",\"Options\":[" + String.join(",", texts) + "]}";
    }

    @Test
    public void eachKindReadsItsExpectedAnswerAndTheAnswerItSends() throws Exception {
        AbstractSubQuiz single = quiz(10, sub(10, "B", 3)).getSubQuestions().get(0);
        single.check(0, true);
        single.check(1, true); // a single choice keeps only the last one
        single.toggle(1);
        assertArrayEquals("toggled off, none is chosen", new boolean[3], single.getTempActualAnswer());
        single.toggle(1);
        single.genAA();
        // Answer B maps to index 1 of three options, which gives false, true, false.
        assertArrayEquals(new boolean[] {false, true, false}, single.getExpectedAnswer());
        assertEquals("B", single.getGeneralAA());
        assertEquals("B", single.getAADisp());
        assertTrue(single.isRight());

        AbstractSubQuiz multi = quiz(15, sub(15, "AC", 3)).getSubQuestions().get(0);
        multi.check(0, true);
        multi.check(2, true);
        multi.genAA();
        assertEquals("AC", multi.getGeneralAA());
        assertTrue(multi.isRight());
        // Unchecking C and running genAA again leaves only A, which no longer matches AC.
        multi.check(2, false);
        multi.genAA();
        assertEquals("A", multi.getAADisp());
        assertFalse(multi.isRight());

        // Type 30 ignores the option texts it was given and offers its own two fixed options, with
        // 错 second.
        AbstractSubQuiz trueOrFalse = quiz(30, sub(30, "错", 2)).getSubQuestions().get(0);
        assertEquals(Arrays.asList("对", "错"), trueOrFalse.getOptions());
        trueOrFalse.check(1, true);
        trueOrFalse.genAA();
        assertEquals("错", trueOrFalse.getGeneralAA());
        assertEquals("错", trueOrFalse.getAADisp());
        assertTrue(trueOrFalse.isRight());

        // Type 25 is parsed with no options yet still offers two, and its committed answer is the
        // 1-based number of the chosen option; here choice 1 counts as right and choice 2 as
        // wrong.
        AbstractSubQuiz brief = quiz(25, sub(25, "参考答案", 0)).getSubQuestions().get(0);
        assertEquals(2, brief.getOptions().size());
        brief.check(0, true);
        brief.genAA();
        assertEquals("1", brief.getGeneralAA());
        assertTrue(brief.isRight());
        brief.check(1, true); // the two choices exclude each other
        brief.genAA();
        assertEquals("2", brief.getGeneralAA());
        assertFalse(brief.isRight());
    }

    @Test
    public void answersAreCommittedOnlyWhenChosenAndAGroupNamesItsSubQuestion() {
        Quiz single = quiz(10, sub(10, "A", 2));
        // With nothing checked, genActualAnswer throws, submit throws too, and the quiz stays
        // unanswered.
        IllegalAnswerException none = assertThrows(IllegalAnswerException.class, single::genActualAnswer);
        assertEquals("尚未作答", none.getMessage());
        assertThrows(IllegalAnswerException.class, () -> single.submit(5));
        assertFalse(single.hasAnswered());

        Quiz group = quiz(50, sub(10, "A", 2), sub(30, "对", 2));
        group.getSubQuestions().get(0).check(0, true);
        // In a group, the first unanswered sub-question is named by its 1-based position, while
        // the answered one keeps its answer.
        IllegalAnswerException second = assertThrows(IllegalAnswerException.class, group::genActualAnswer);
        assertEquals("第2小题尚未作答", second.getMessage());
        assertTrue(group.getSubQuestions().get(0).hasAA());
        // A group's explanation is the shared text followed by each sub-question's explanation,
        // each labelled by its position and ended with a line-break tag.
        assertEquals("共同解析第1小题:解析10<br />第2小题:解析30<br />", group.getExplanation());
    }

    @Test
    public void aKindWithoutItsOwnClassIsRefused() {
        // Type 20 has no class of its own, so parsing itself throws.
        UnsupportedQuizTypeException refused = assertThrows(UnsupportedQuizTypeException.class,
                () -> quiz(20, sub(20, "A", 0)));
        assertEquals("暂不支持此类题型", refused.getMessage());
    }

    @Test
    public void serverResultsThatCannotBeReadAreRefused() {
        // An empty or missing QuestionIds list throws NullDataException rather than returning an
        // empty list.
        assertEquals(Arrays.asList(3, 5), ResultExtractor.extractQuestionIds("{\"QuestionIds\":[3,5]}"));
        assertThrows(NullDataException.class, () -> ResultExtractor.extractQuestionIds("{\"QuestionIds\":[]}"));
        assertThrows(NullDataException.class, () -> ResultExtractor.extractQuestionIds("{}"));

        assertArrayEquals(new int[] {1, 2}, ResultExtractor.extractAnswerResultType("{\"Result\":[1,2]}"));
        // An empty Result array counts as a failed operation.
        assertThrows(OperationFailException.class, () -> ResultExtractor.extractAnswerResultType("{\"Result\":[]}"));

        // A one-element array with Result 1 gives true; an object with Result 0 throws
        // OperationFailException, and a reply with no Result throws NullDataException.
        assertTrue(ResultExtractor.extractBoolResult("[{\"Result\":1}]"));
        assertThrows(OperationFailException.class, () -> ResultExtractor.extractBoolResult("{\"Result\":0}"));
        assertThrows(NullDataException.class, () -> ResultExtractor.extractBoolResult("{\"Code\":1}"));
        // With the extra arguments 0 and false, a Result of -1 gives false instead of throwing.
        assertFalse(ResultExtractor.extractBoolResult("[{\"Result\":-1}]", 0, false));
    }
}
