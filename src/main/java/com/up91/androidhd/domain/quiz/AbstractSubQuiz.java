/*
 * Holds one sub-question that Gson fills from the JSON fields Body, Explanation, Answer, Options
 * and BaseQuestionType, and tracks the user's choice as one boolean flag per option. check and
 * toggle edit a draft array. genAA checks the draft and copies it into the committed answer, which
 * hasAA reports and isRight compares with the subclass's getExpectedAnswer. Subclasses decide how
 * the Answer text maps to option flags, and they may override getOptions and the editing methods.
 */
package com.up91.androidhd.domain.quiz;

import com.google.gson.annotations.SerializedName;
import com.up91.androidhd.common.exception.IllegalAnswerException;
import com.up91.androidhd.common.exception.UnsupportedQuizTypeException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractSubQuiz implements ISubQuiz{
	
	private static final long serialVersionUID = 1L;
	
	@SerializedName("Body")
	private String body;
	
	@SerializedName("Explanation")
	private String explanation;
	
	@SerializedName("Answer")
	private String expectiveAnswer;
	
	@SerializedName("Options")
	private List<String> options;
	
	@SerializedName("BaseQuestionType")
	private int type;
	
	/**
	 * Draft selection, one flag per option. It stays null until check, toggle or
	 * getTempActualAnswer creates it.
	 */
	private boolean[] tempActualAnswer;
	/**
	 * Committed answer; null means the sub-question has not been answered yet.
	 */
	private boolean[] actualAnswer;
	
	public String getBody() {
		return body;
	}
	public String getExplanation() {
		return explanation;
	}
	public List<String> getOptions() {
		return options;
	}
	public String getExpectedAnswerDisp() {
		return expectiveAnswer;
	}
	public int getType() {
		return type;
	}
	public boolean[] getTempActualAnswer() {
		if(tempActualAnswer==null){
			// The draft is sized from getOptions(), so subclasses with fixed options get exactly
			// two slots.
			tempActualAnswer = new boolean[getOptions().size()];
		}
		return tempActualAnswer;
	}
	public final boolean[] getActualAnswer() {
		return actualAnswer;
	}
	
	public final boolean hasAA() {
		return actualAnswer != null;
	}
	
	public boolean isRight(){
		// Compares flag by flag. For example, expected {false,true,false} matches actual
		// {false,true,false}, but an unanswered (null) actual never matches a non-null expected
		// array.
		return Arrays.equals(getExpectedAnswer(),getActualAnswer());
	}
	
	/**
	 * Maps each chosen index to a letter, so {true,false,true} gives "AC". genAA must have stored
	 * an answer first, because getActualAnswer is null until then.
	 */
	public String getGeneralAA() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getActualAnswer().length; i++) {
			if (getActualAnswer()[i]) {
				sb.append((char)(i + 'A'));
			}
		}
		return sb.toString();
	}
	
	public final void genAA() throws IllegalAnswerException{
		if(validateTempActualAnswer()){
			// Cloned so that later edits to the draft leave the committed answer unchanged.
			actualAnswer = ArrayUtils.clone(tempActualAnswer);
		}
	}
	
	protected boolean validateTempActualAnswer() throws IllegalAnswerException {
		// Goes through getTempActualAnswer, so an untouched sub-question gets an all-false draft
		// and is rejected like any draft with nothing chosen.
		if (!ArrayUtils.contains(getTempActualAnswer(), true))
			throw new IllegalAnswerException();
		return true;
	}
	
	@Deprecated
	public void toggle(int index){
		if (tempActualAnswer == null) {
			tempActualAnswer = new boolean[getOptions().size()];
		}
		// The index must be below the option count, or the array access throws.
		tempActualAnswer[index] = !tempActualAnswer[index];
	}
	
	public void check(int index,boolean isChecked){
		if (tempActualAnswer == null) {
			tempActualAnswer = new boolean[getOptions().size()];
		}
		tempActualAnswer[index] = isChecked;
	}
	
	/**
	 * Brief and true/false count as single-choice. Types other than the five listed, such as
	 * GROUP, throw.
	 */
	public boolean isSingleChoice() throws UnsupportedQuizTypeException{
		boolean result;
		switch (type) {
		case QuizType.SINGLE_CHOICE:
		case QuizType.TRUE_OR_FALSE:
		case QuizType.BRIEF:
			result = true;
            break;
		case QuizType.MULTIPLE_CHOICE:
		case QuizType.X_CHOICE:
			result = false;
			break;
		default:
			throw new UnsupportedQuizTypeException();
        }
		return result;
	}
}
