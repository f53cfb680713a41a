/*
 * Fills the feedback screen's two fields and presses submit to check the character counter and the
 * order of the checks. Blank content is refused first, then content over 200 characters, then an
 * invalid contact, and only then is the feedback sent. After sending, both fields and the counter
 * reset.
 */
package com.up91.androidhd;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.view.SubmitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: sending feedback, and the checks before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackIsCountedCheckedInOrderSentAndCleared() {
        TestSupport.signInAsNewUser();
        SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class).setup().get();
        EditText content = (EditText) submit.findViewById(R.id.submit_et);
        EditText contact = (EditText) submit.findViewById(R.id.contact_et);
        TextView count = (TextView) submit.findViewById(R.id.word_count_tv);
        assertEquals("已输入0/200字", count.getText().toString());

        content.setText("   ");
        click(submit);
        assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());

        // The counter shows 201 for 201 characters wrapped in spaces, so it counts trimmed text;
        // the length check fires before the contact check even though the contact is also invalid.
        content.setText(" " + "很".repeat(201) + " ");
        assertEquals("已输入201/200字", count.getText().toString());
        contact.setText("01234"); // a QQ number never starts with 0
        click(submit);
        assertEquals("很抱歉，输入的内容过长", ShadowToast.getTextOfLatestToast());

        content.setText("希望增加错题本导出功能");
        assertEquals("已输入11/200字", count.getText().toString());
        click(submit);
        assertEquals("请输入合法的QQ或者邮箱", ShadowToast.getTextOfLatestToast());

        // A run of digits not starting with 0 passes the contact check, and the thanks toast
        // arrives only once the server answers.
        contact.setText("12345");
        click(submit);
        TestSupport.idleUntil("the thanks", () -> "您的建议已经提交，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", content.getText().toString());
        assertEquals("", contact.getText().toString());
        assertEquals("已输入0/200字", count.getText().toString());
    }

    private static void click(SubmitActivity submit) {
        submit.findViewById(R.id.submitBtn).performClick();
    }
}
