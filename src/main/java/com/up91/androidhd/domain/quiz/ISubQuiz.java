/*
 * Contract shared by every sub-question kind: body, explanation, options, the expected and actual
 * answers as per-option flags, and display forms of both.
 */
package com.up91.androidhd.domain.quiz;

import java.io.Serializable;
import java.util.List;

public interface ISubQuiz extends Serializable{

	/**获取题干*/
	public String getBody();
	
	/**获取解释*/
	public String getExplanation();
	
	/**获取正确答案显示文本(对/错,A,B,...)*/
	public String getExpectedAnswerDisp();
	
	/**获取选项列表*/
	public List<String> getOptions();

	/**返回正确答案(true表示正确答案选项)*/
	public boolean[] getExpectedAnswer();
	
	/**返回实际答案*/
	public boolean[] getActualAnswer();
	
	/**获取答案显示文本*/
	public String getAADisp();

	/**获取答案文本*/
	public String getGeneralAA();
	
	/**是否已填写答案*/
	public boolean hasAA();

	public boolean isRight();
}
