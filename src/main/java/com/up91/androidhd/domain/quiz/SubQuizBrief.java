package com.up91.androidhd.domain.quiz;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SubQuizBrief extends AbstractSubQuiz {

	private static final long serialVersionUID = 1L;

	private static final List<String> OPTIONS = Arrays.asList("这题我会,对下答案", "这题不会,看下答案");

	@Override
	public boolean[] getExpectedAnswer() {
		return new boolean[] { true, false };
	}

	@Override
	public List<String> getOptions() {
		return OPTIONS;
	}

	@Override
	public String getAADisp() {
		return null;
	}

	@Override
	public String getGeneralAA() {
		// The chosen option as a 1-based number, so {true,false} gives "1".
		int index = ArrayUtils.indexOf(getActualAnswer(), true);
		return String.valueOf(index + 1);
	}

	@Override
	public void toggle(int index) {
		super.toggle(index);
		getTempActualAnswer()[1 - index] = !getTempActualAnswer()[index];
	}
	
	@Override
	public void check(int index, boolean isChecked) {
		super.check(index, isChecked);
		// Sets the other flag to the opposite, so exactly one stays set. check(1,true) gives
		// {false,true}, and check(0,false) also gives {false,true}.
		getTempActualAnswer()[1 - index] = !getTempActualAnswer()[index];
	}
}
