/*
 * Binds each sub-question of one quiz to a list row: an HTML stem in a WebView, a group of radio
 * buttons or check boxes for its options, and a line with the expected and own answers. What each
 * row shows depends on two pieces of shared state, the mode from setMode and the whole quiz from
 * setData(Quiz). Both must be set before rows are built, because the visibility checks read them.
 * Option buttons carry their sub-question as tag and their option index as id, so onCheckedChanged
 * can write each tick straight back through check().
 */
package com.up91.androidhd.view.quiz;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.quiz.AbstractSubQuiz;
import com.up91.androidhd.domain.quiz.Quiz;
import com.up91.androidhd.domain.quiz.QuizType;
import com.up91.androidhd.view.HtmlTextHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * 接口：{@link CompoundButton.OnCheckedChangeListener} 用于处理用户在可选答案上的点击变化
 */
public class QuizBodyListAdapter extends SimpleListAdapter<AbstractSubQuiz>
    implements CompoundButton.OnCheckedChangeListener {

    /**
     * Answer line pieces; the actual-answer pattern starts with a space so it sits apart when
     * appended after the expected answer.
     */
    private static final String EXPECTIVE_ANSWER_PATTERN = "正确答案: %s";
    private static final String ACTUAL_ANSWER_PATTERN = " 我的答案: %s";
    /**
     * Option label: the letter in parentheses, then the option text, e.g. (B) followed by the
     * text.
     */
    private static final String OPTIONS_PATTERN = "(%s) %s";
    private static final int OPTIONS_TEXT_SIZE = 16;

    /**
     * Compared against QuizMode.BROWSE; any other value counts as not browsing.
     */
    private int mMode;
    private Quiz mQuestion;

    public QuizBodyListAdapter(Context context, List<AbstractSubQuiz> data) {
        super(context, data);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setEAVisible(boolean isVisible) {

    }

    public void setAAVisible(boolean isVisible) {

    }

    public void setAAGEnable(boolean enable) {

    }

    /**
     * Keeps the whole quiz for its answered state, then hands its sub-questions to the base
     * adapter as the rows.
     */
    public void setData(Quiz question) {
        mQuestion = question;
        setData(question.getSubQuestions());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in the tag, so the three lookups run once per
        // inflated row.
        if(null == convertView){
            convertView = mInflater.inflate(R.layout.quiz_body_item, null);
            holder = new ViewHolder();
            holder.wvContent = (WebView) convertView.findViewById(R.id.quiz_body_content);
            holder.areaOptions = (LinearLayout) convertView.findViewById(R.id.quiz_body_options);
            holder.tvResult = (TextView) convertView.findViewById(R.id.quiz_body_result);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every part is rebound on each call, since a recycled row still shows its previous
        // sub-question.
        AbstractSubQuiz quiz = getData().get(position);
        // 题干
        handleBody(holder.wvContent, quiz);
        // 选择题 或 填空题 的选项部分
        handleOptions(holder.areaOptions, quiz);
        // 答案 部分
        handleResult(holder.tvResult, quiz);
        return convertView;
    }

    private boolean isViewMode() {
        return QuizMode.BROWSE == mMode;
    }

    /**
     * 正确答案是否可见
     */
    private boolean isEAVisible() {
        // The expected answer shows while browsing, or in test mode once the quiz has been
        // answered.
        return isViewMode() || mQuestion.hasAnswered();
    }

    /**
     * 我的答案是否可见
     */
    private boolean isAAVisible() {
        return mQuestion.hasAnswered();
    }

    /**
     * 未做答时，可选答案是可用的，否则是不可用的
     */
    private boolean isAAGEnable() {
        // Options accept input only in test mode before the quiz is answered.
        return !isViewMode() && !mQuestion.hasAnswered();
    }

    private void handleBody(WebView wvContent, AbstractSubQuiz quiz) {
        // Settings are reapplied on every bind because the WebView may come from a recycled row.
        WebSettings settings = wvContent.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultFontSize(WebViewConst.WEB_FONT_SIZE);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // The body is loaded as a string with no base URL and no history URL.
        wvContent.loadDataWithBaseURL(null, quiz.getBody(), WebViewConst.MimeType, WebViewConst.Encoding, null);
    }

    private void handleResult(TextView tvResult, AbstractSubQuiz quiz) {
        CharSequence result;
        // 题型是“问答题”时，且可见时，直接使用 Html 显示。
        if (QuizType.BRIEF == quiz.getType() && isEAVisible()) {
            result = Html.fromHtml(quiz.getExpectedAnswerDisp());
            tvResult.setGravity(Gravity.LEFT);
        }
        // 正常处理情况
        else {
            // Example: in test mode after answering, both parts are appended on one line; in test
            // mode before answering, neither is visible and the text is empty.
            StringBuilder sb = new StringBuilder();
            if (isEAVisible()) {
                sb.append(String.format(EXPECTIVE_ANSWER_PATTERN, quiz.getExpectedAnswerDisp()));
            }
            if (isAAVisible()) {
                sb.append(String.format(ACTUAL_ANSWER_PATTERN, quiz.getAADisp()));
            }
            result = sb.toString();
            tvResult.setGravity(Gravity.CENTER);
        }
        tvResult.setText(result);
    }

    /**
     * 填空题中的选择题部分、填空题的整道题
     */
    private void handleOptions(LinearLayout areaOptions, AbstractSubQuiz quiz) {
        // Buttons left from the recycled row's previous sub-question are dropped before new ones
        // are built.
        areaOptions.removeAllViews();
        ViewGroup v = null;
        switch(quiz.getType()) {
            case QuizType.BRIEF:
                v = handleSubQBrief(quiz);
                break;
            case QuizType.SINGLE_CHOICE:
            case QuizType.MULTIPLE_CHOICE:
            case QuizType.X_CHOICE:
            case QuizType.TRUE_OR_FALSE:
                v = handleObjectiveOptions(quiz);
                break;
        }
        // Types not listed, and brief questions whose options are disabled, leave the area empty.
        if (null != v) {
            areaOptions.addView(v);
        }
    }

    /**
     * 处理填空题中的选择题部分
     */
    private ViewGroup handleSubQBrief(AbstractSubQuiz quiz) {
        ViewGroup v = null;
        // Built only while answers can still be given; after answering or in browse mode the row
        // shows no options.
        if (isAAGEnable()) {
            v = (ViewGroup) mInflater.inflate(R.layout.quiz_body_options_single, null);
            // The temporary answer array is indexed by option position, so it must hold at least
            // as many entries as there are options.
            for(int i = 0; i < quiz.getOptions().size(); i++) {
                RadioButton btn = new RadioButton(getContext());
                btn.setButtonDrawable(R.drawable.btn_quiz_single_options_selector);
                btn.setChecked(quiz.getTempActualAnswer()[i]);
                btn.setText(quiz.getOptions().get(i));
                btn.setTextSize(OPTIONS_TEXT_SIZE);
                btn.setTag(quiz);
                btn.setId(i);
                // The listener is attached after setChecked, so restoring the saved state does not
                // call check() again.
                btn.setOnCheckedChangeListener(this);
                v.addView(btn);
            }
        }
        return v;
    }

    /**
     * 处理填空题及其它客观题的选项
     */
    private ViewGroup handleObjectiveOptions(AbstractSubQuiz quiz) {
        // 问题是单选还是多选
        int layoutId = quiz.isSingleChoice() ? R.layout.quiz_body_options_single
                : R.layout.quiz_body_options_multi;
        // 创建相应的容器, 共用部分
        ViewGroup v = (ViewGroup) mInflater.inflate(layoutId, null);
        for(int i = 0; i < quiz.getOptions().size(); i++) {
            // Letters run from A by position, e.g. index 2 gives C.
            String order = String.valueOf((char)('A' + i));
            // 决定是使用 RadioButton, 还是 CheckBox
            CompoundButton btn =
                    quiz.isSingleChoice() ? new RadioButton(getContext()) : new CheckBox(
                            getContext());
            // Once the expected answer is visible, correct options get the correct-mark drawable
            // and the others none, and the user's earlier ticks are not restored.
            if (isEAVisible()) {
                // 标示正确答案
                if (quiz.getExpectedAnswer()[i]) {
                    btn.setButtonDrawable(R.drawable.bg_correct);
                } else {
                    btn.setButtonDrawable(android.R.color.transparent);
                }
            } else {
                btn.setButtonDrawable(quiz.isSingleChoice() ? R.drawable.btn_quiz_single_options_selector
                        : R.drawable.btn_quiz_multi_options_selector);
                btn.setChecked(quiz.getTempActualAnswer()[i]);
            }
            // Non-clickable buttons still show their state but ignore taps after answering or in
            // browse mode.
            btn.setClickable(isAAGEnable());
            HtmlTextHelper.setHtmlText(btn, String.format(OPTIONS_PATTERN, order,
                    quiz.getOptions().get(i)), getContext());
            btn.setTextSize(OPTIONS_TEXT_SIZE);
            btn.setTag(quiz);
            // The id is the option index that onCheckedChanged passes to check().
            btn.setId(i);
            btn.setOnCheckedChangeListener(this);
            v.addView(btn);
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows themselves are never selectable; only the option buttons inside them take input.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
        AbstractSubQuiz quiz = (AbstractSubQuiz) btn.getTag();
        // The sub-question comes from the tag and the option index from the id set when the button
        // was built.
        quiz.check(btn.getId(), isChecked);
    }

    private static class ViewHolder {
        private WebView wvContent;
        private LinearLayout areaOptions;
        private TextView tvResult;
    }

}
