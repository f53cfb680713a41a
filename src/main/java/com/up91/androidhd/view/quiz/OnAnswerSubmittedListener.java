/*
 * Callback that receives the quiz question whose answer was just submitted.
 */
package com.up91.androidhd.view.quiz;

import com.up91.androidhd.domain.quiz.Quiz;

public interface OnAnswerSubmittedListener {
	void onAnswerSubmitted(Quiz question);
}
