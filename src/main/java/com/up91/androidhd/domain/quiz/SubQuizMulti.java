/*
 * Multi-choice and indefinite-choice sub-question. Answer lists letters, so "AC" with four options
 * gives {true,false,true,false}, and the display is the same letters.
 */
package com.up91.androidhd.domain.quiz;

public class SubQuizMulti extends AbstractSubQuiz {

	@Override
	public boolean[] getExpectedAnswer() {
		boolean[] checkList = new boolean[getOptions().size()];
		for (char c : getExpectedAnswerDisp().toCharArray()) {
			checkList[c - 'A'] = true;
		}
		return checkList;
	}

	@Override
	public String getAADisp() {
		return super.getGeneralAA();
	}
}
