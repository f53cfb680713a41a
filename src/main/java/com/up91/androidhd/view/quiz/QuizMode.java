package com.up91.androidhd.view.quiz;

/**
 * 定义与题目相关的常量
 * 刷题和浏览模式
 * 
 */
public final class QuizMode {
	/**
	 * 做题模式
	 */
	public static final int TEST = 1;

	/**
	 * 浏览模式
	 */
	public static final int BROWSE = 1 << 1;
}
