/*
 * Numeric BaseQuestionType codes shared by the JSON, SubQuizDeserializer and isSingleChoice. GROUP
 * and COMPLETION have no sub-question class here.
 */
package com.up91.androidhd.domain.quiz;

public class QuizType {
	/** 单选：10 */
	public static final int SINGLE_CHOICE = 10;
	/** 判断：30 */
	public static final int TRUE_OR_FALSE = 30;
	/** 简答：25 */
	public static final int BRIEF = 25;
	/** 多选：15 */
	public static final int MULTIPLE_CHOICE = 15;
	/** 不定项:18 */
	public static final int X_CHOICE = 18;
	/** 复合题:50 */
	public static final int GROUP = 50;
	/** 填空:20 */
	public static final int COMPLETION = 20;
}
