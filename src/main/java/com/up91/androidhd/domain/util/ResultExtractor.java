/*
 * Reads single fields out of JSON replies: each method parses the text with org.json, takes the
 * "QuestionIds" or "Result" field and turns it into a Java value. Any parse error or empty value
 * is rethrown as an unchecked NullDataException or OperationFailException, so callers get either a
 * usable value or an exception, never null.
 */
package com.up91.androidhd.domain.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultExtractor {

    private static final int SUCC_FLAG = 1;
    private static final int FAILED_FLAG = 0;

    /**
     * The field's text is handed to Gson as a list of integers; a null or empty list is pushed
     * into the catch, so the caller gets NullDataException rather than an empty list.
     */
    public static List<Integer> extractQuestionIds(String json) {
        List<Integer> rList = null;
        try {
            JSONObject jObj = new JSONObject(json);
            String questionIdsJson = jObj.getString("QuestionIds");
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            rList = new Gson().fromJson(questionIdsJson, type);
            if (rList == null || rList.size() == 0) throw new IllegalStateException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new NullDataException(e);
        }
        return rList;
    }


    /**
     * 解析 "Result" 字段中的结果码数组
     */
    public static int[] extractAnswerResultType(String json) {
        int[] results = null;
        try {
            JSONObject jObj = new JSONObject(json);
            String resultJson = jObj.getString("Result");
            // For example a Result of [1,0,1] yields {1,0,1}; an empty array is turned into
            // OperationFailException by the throw below.
            results = new Gson().fromJson(resultJson, int[].class);
            if (results == null || results.length == 0) throw new IllegalStateException();
        } catch (Exception e) {
            e.printStackTrace();
            throw new OperationFailException(e);
        }
        return results;
    }


    public static boolean extractBoolResult(String jsonStr) {
        // Uses success flag 1 with exceptions on, so this overload returns true or throws; it
        // never returns false.
        return extractBoolResult(jsonStr, SUCC_FLAG, true);
    }

    /**
     * A top-level array uses only its first object. A parse error or missing "Result" gives
     * NullDataException. A flag other than trueFlag gives OperationFailException only when
     * falseWithException is set; otherwise it returns false.
     */
    public static boolean extractBoolResult(String jsonStr, final int trueFlag, boolean falseWithException) {
        boolean rResult = false;
        try {
            // For example "[{\"Result\":1}]" with trueFlag 1 gives true; a null jsonStr also ends
            // in the catch, because startsWith throws inside the try.
            JSONObject jObj = jsonStr.startsWith("[") ? new JSONArray(jsonStr).getJSONObject(0) : new JSONObject(jsonStr);
            int resultFlag = jObj.getInt("Result");
            if (trueFlag == resultFlag) {
                rResult = true;
            }
        } catch (Exception e) {
            throw new NullDataException();
        }
        if (!rResult && falseWithException) {
            throw new OperationFailException();
        }

        return rResult;
    }

}
