/*
 * Drives one question's notes panel on the quiz screen. The panel stays hidden until an answer is
 * submitted, then lists the existing notes. An empty note is refused with a toast, and a sent note
 * goes to the top, above the earlier one. TestSupport.idleUntil waits out each background load,
 * and the field helper re-populates the list before reading a row, because rows exist only after
 * the shadow has laid them out.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.BankType;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Catalog.CatalogScope;
import com.up91.androidhd.view.quiz.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J9: the notes on a question: mine first, then others'; writing one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void notesListMineFirstThenOthersAndANewOneShowsAtOnce() {
        // Static state carries over between tests, so the exercise mode, the signed-in user and
        // the bank id are set before the activity is built; QuizTest.open then waits for position
        // 1/6 and the first question's body.
        Catalog.sCurrExerciseMode = CatalogScope.NEW;
        TestSupport.signInAsNewUser();
        BankType.setCurrId(11);
        QuizActivity quiz = QuizTest.open(new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("catalog_id", 1011), "1/6", "会计的基本职能");
        View panel = quiz.getSupportFragmentManager().findFragmentById(R.id.area_quiz_notes).getView();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // Answering shows the notes: here only the teacher's.
        ListView notes = (ListView) quiz.findViewById(R.id.quiz_notes);
        ListView body = (ListView) quiz.findViewById(R.id.quiz_body);
        // The rows must be populated before the radio button with id 1 can be found inside the
        // body list.
        shadowOf(body).populateItems();
        ((RadioButton) body.findViewById(1)).performClick();
        quiz.findViewById(R.id.btn_quiz_submit).performClick();
        TestSupport.idleUntil("the notes panel", () -> panel.getVisibility() == View.VISIBLE);
        TestSupport.idleUntil("the others' notes", () -> notes.getAdapter().getCount() == 1);
        assertEquals("王老师", field(notes, 0, R.id.txtAuthor));

        // While the input is still empty, pressing submit only raises a toast.
        quiz.findViewById(R.id.quiz_notes_submit).performClick();
        assertEquals("请填写笔记内容再提交", ShadowToast.getTextOfLatestToast());

        EditText input = (EditText) quiz.findViewById(R.id.quiz_notes_input);
        input.setText("核算与监督是基本职能");
        quiz.findViewById(R.id.quiz_notes_submit).performClick();
        TestSupport.idleUntil("my note in the list", () -> notes.getAdapter().getCount() == 2);
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        // A successful submit clears the input, and the new note takes row 0, which moves the
        // earlier note to row 1.
        assertEquals("", input.getText().toString());
        assertEquals("核算与监督是基本职能", field(notes, 0, R.id.txtContent));
        assertEquals("新同学", field(notes, 0, R.id.txtAuthor));
        assertEquals("王老师", field(notes, 1, R.id.txtAuthor));
    }

    private static String field(ListView list, int position, int id) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
