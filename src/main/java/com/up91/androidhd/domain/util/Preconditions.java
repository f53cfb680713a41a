/*
 * Rejects missing input before it is used: each method throws IllegalArgumentException carrying a
 * message when its array or list is null or empty, and returns normally otherwise.
 */
package com.up91.androidhd.domain.util;

import java.util.List;

public class Preconditions {
    public static final String NULL_QUESTION_ID = "未指定题目ID";
    public static final String NULL_ANSWER = "答案没有内容";

    /**
     * Calling with no trailing arguments passes a zero-length array, which fails just like null;
     * an array that holds only null elements still passes.
     */
    public static <T> void validateNullArray(String errorMsg, T... input) {
        if (input == null || input.length == 0) {
            throw new IllegalArgumentException(errorMsg);
        }
    }


    public static <T> void validateNullList(String errorMsg, List<T> input) {
        if (input == null || input.size() == 0) {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    public static void validateQuestionIds(int... questionIds) {
        if (questionIds == null || questionIds.length == 0) {
            throw new IllegalArgumentException(NULL_QUESTION_ID);
        }
    }

    static void validateAnswers(String... answers) {
        if (answers == null || answers.length == 0) {
            throw new IllegalArgumentException(NULL_ANSWER);
        }
    }
}
