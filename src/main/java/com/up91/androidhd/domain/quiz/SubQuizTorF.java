/*
 * True/false sub-question with the fixed options "对" and "错". Answer must be one of these exact
 * strings, and the two flags are kept opposite, so exactly one is set.
 */
package com.up91.androidhd.domain.quiz;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SubQuizTorF extends AbstractSubQuiz {

	private static final long serialVersionUID = 1L;

	private static final String RIGHT = "对";
	private static final String WRONG = "错";

	private static final String[] OPTIONS = {RIGHT, WRONG};

	@Override
	public boolean[] getExpectedAnswer() {
		boolean[] checkList = new boolean[getOptions().size()];
		// Answer "错" gives index 1 and flags {false,true}.
		int rightIndex = ArrayUtils.indexOf(OPTIONS, getExpectedAnswerDisp());
		checkList[rightIndex] = true;
		return checkList;
	}
	
	@Override
	public List<String> getOptions() {
		return Arrays.asList(OPTIONS);
	}
	
	@Override
	public String getAADisp() {
		// Only the first flag is read: {true,false} shows "对" and {false,true} shows "错".
		return getActualAnswer()[0] ? RIGHT : WRONG;
	}
	
	@Override
	public void toggle(int index) {
		super.toggle(index);
		getTempActualAnswer()[1 - index] = !getTempActualAnswer()[index];
	}

	@Override
	public void check(int index, boolean isChecked) {
		super.check(index, isChecked);
		// check(0,false) gives {false,true}, so unchecking one option selects the other.
		getTempActualAnswer()[1 - index] = !getTempActualAnswer()[index];
	}
	
	@Override
	public String getGeneralAA() {
		int answerindex = ArrayUtils.indexOf(getActualAnswer(), true);
		// The submitted answer is the option text itself, not a letter or number.
		return OPTIONS[answerindex];
	}
}
