/*
 * Single-choice sub-question whose expected answer comes from the first letter of Answer. "B" with
 * four options gives {false,true,false,false}.
 */
package com.up91.androidhd.domain.quiz;

import org.apache.commons.lang3.ArrayUtils;

public class SubQuizSingle extends AbstractSubQuiz {

	@Override
	public boolean[] getExpectedAnswer(){
		boolean[] checkList = new boolean[getOptions().size()];
		char c = getExpectedAnswerDisp().charAt(0);
		checkList[c - 'A'] = true;
		return checkList;
	}
	
	@Override
	public String getAADisp() {
		int index = ArrayUtils.indexOf(getActualAnswer(), true);
		// Turns the first chosen index back into its letter, so {false,false,true} gives "C".
		return String.valueOf((char)(index + 'A'));
	}
	
	@Override
	public void toggle(int index) {
		super.toggle(index);
		for (int i = 0; i < getTempActualAnswer().length; i++) {
			if(i != index){
				// Choosing one clears the others; taking it back leaves none chosen.
				getTempActualAnswer()[i] = getTempActualAnswer()[i] && !getTempActualAnswer()[index];
			}
		}
	}
	
	@Override
	public void check(int index, boolean isChecked){
		super.check(index, isChecked);
		if(isChecked){
			for (int i = 0; i < getTempActualAnswer().length; i++) {
				if(i != index){
					// index was just set to true, so every other flag becomes false. Unchecking
					// leaves the others as they were, which can leave nothing chosen.
					getTempActualAnswer()[i] = !getTempActualAnswer()[index];
				}
			}
		}
	}
}
