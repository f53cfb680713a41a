/*
 * Holds one question's answer record as the server returns it, and loads such records. loadAnswers
 * first validates the ids. It then calls loadAnswersFromRemote, which posts the ids and parses the
 * JSON reply with Gson into a list of Answer. Each Answer carries nested AnswerResult entries.
 * Dates in the reply are read through MSStyleDateSeserializer instead of Gson's default date
 * handling.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.domain.util.Preconditions;
import com.up91.common.android.connect.Params;
import com.up91.common.android.json.MSStyleDateSeserializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 答案实体
 */
public class Answer {

	@SerializedName("QuestionId")
	private int questionId;

	@SerializedName("Result")
	private int resultType;

	@SerializedName("CostSeconds")
	private int costSeconds;

	@SerializedName("AnswerTime")
	private Date answerTime;

	@SerializedName("Answers")
	private List<AnswerResult> answers;

	public int getQuestionId() {
		return questionId;
	}

	public int getResultType() {
		return resultType;
	}

	public int getCostSeconds() {
		return costSeconds;
	}

	public Date getAnswerTime() {
		return answerTime;
	}

	public List<AnswerResult> getAnswers() {
		return answers;
	}

	public static class AnswerResult {

		@SerializedName("Answer")
		private String answer;

		@SerializedName("Result")
		private int resultType;

		public String getAnswer() {
			return answer;
		}

		public int getResultType() {
			return resultType;
		}

	}

	/**
	 * Codes meant for the Result fields. The values skip 4 to 6 and 8, so compare against these
	 * constants instead of assuming a range.
	 */
	public final static class AnswerResultType {

		/**
		 * 未作答
		 */
		public final static int NONE_YET = 0;

		/**
		 * 对
		 */
		public final static int CORRECT = 1;

		/**
		 * 错
		 */
		public final static int WRONG = 2;

		/**
		 * 已评（主观）
		 */
		public final static int EVALUATED_SUBJECTIVE = 3;

		/**
		 * 未评（主观）
		 */
		public final static int UNEVALUATED_SUBJECTIVE = 7;

		/**
		 * 无效
		 */
		public final static int INVALID = 9;

	}

	/**
	 * 获取答案
	 * 
	 * @param questionIds 题目ID
	 */
	public static List<Answer> loadAnswers(int... questionIds) {
		// Validation is handed to Preconditions before any request is made.
		Preconditions.validateQuestionIds(questionIds);

		return loadAnswersFromRemote(questionIds);
	}

	public static Answer loadAnswer(int questionId) {
		List<Answer> result = loadAnswers(questionId);

		// When the reply parses to null or an empty list, this returns null instead of throwing,
		// so callers must check for null.
		return (result != null && result.size() > 0) ? result.get(0) : null;
	}

	/**
	 * 获取远程数据
	 * 
	 * @param questionIds 题目ID
	 */
	private static List<Answer> loadAnswersFromRemote(int... questionIds) {
		Params params = new Params();

		// Each id is put under the same "questionIds" key, one put per id, so all ids go out in a
		// single request.
		for (int id : questionIds) {
			params.put("questionIds", id);
		}

		String result = UPServer.getServer().doPost("/%d/answer/list", params);

		// The custom Date adapter must be registered before create(); otherwise Gson would parse
		// AnswerTime with its default date rules.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new MSStyleDateSeserializer()).create();
		Type type = new TypeToken<List<Answer>>() {
		}.getType();

		return gson.fromJson(result, type);
	}

}
