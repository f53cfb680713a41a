/*
 * A question as the server returns it: an id, an optional group body and explanation, and
 * sub-questions whose concrete classes SubQuizDeserializer picks. Static methods fetch questions
 * by POST, keep them in a file cache keyed by id, and save, remove or query favourite marks.
 * Instance methods commit, check and submit the sub-question answers. The expected order is: edit
 * each sub-question's draft, call genActualAnswer, then submit(costSeconds), which throws while
 * any sub-question lacks a committed answer. Both file caches sit under the app cache directory
 * and are created when the class loads.
 */
package com.up91.androidhd.domain.quiz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.HeaderParams;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.common.exception.IllegalAnswerException;
import com.up91.androidhd.domain.util.Preconditions;
import com.up91.androidhd.domain.util.ResultExtractor;
import com.up91.common.android.cache.FileCache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Quiz implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String RIGHT = "1";
	public static final String WRONG = "2";

	private static final String CACHE_NAME = "Quiz";
	private static final String CACHE_CATALOG_QSAMPLE = "QSampleOfType";
	/** Failed loads in a row after which a scan for a sample question gives up. */
	private static final int MAX_MISSED_IDS = 100;

	/**
	 * Questions keyed by the decimal string of their id, filled by loadQuestion.
	 */
	private static FileCache<String, Quiz> cache;
	/**
	 * One sample question per BaseQuestionType code, filled by getQuestionByType.
	 */
	private static FileCache<Integer, Quiz> sTestCache;

	static {
		cache = new FileCache<String, Quiz>(UPApp.getInstance().getCacheDir().getPath() + File.separator, CACHE_NAME);
		sTestCache = new FileCache<Integer, Quiz>(UPApp.getInstance().getCacheDir().getPath() + File.separator, CACHE_CATALOG_QSAMPLE);
	}

	private static String genKey(int questionId) {
		return String.valueOf(questionId);
	}

	@SerializedName("Id")
	private int id;

	@SerializedName("ComplexBody")
	private String complexBody;

	@SerializedName("ComplexExplanation")
	private String complexExplanation;

	@SerializedName("SubQuestions")
	private List<AbstractSubQuiz> subQuestions;

	@SerializedName("BaseQuestionType")
	private int baseQuestionType;

	public Quiz() {
	}

	public int getId() {
		return id;
	}
	
	public String getComplexBody() {
		return complexBody;
	}

	public String getComplexExplanation() {
		return complexExplanation;
	}

	public String getExplanation() {
		String explanation;
		// A group joins complexExplanation, which must be set, with each sub-explanation labelled
		// "第n小题:" and followed by <br />. Two subs give complexExplanation + "第1小题:x<br
		// />第2小题:y<br />". Other types use only the first sub-question.
		if (QuizType.GROUP == baseQuestionType) {
			StringBuilder sb = new StringBuilder(complexExplanation);
			for (int i = 0; i < subQuestions.size(); i++) {
				AbstractSubQuiz subQuestion = subQuestions.get(i);
				sb.append(String.format("第%d小题:", i + 1));
				sb.append(subQuestion.getExplanation());
				sb.append("<br />");
			}
			explanation = sb.toString();
		} else {
			explanation = subQuestions.get(0).getExplanation();
		}
		return explanation;
	}

	public int getBaseQuestionType() {
		return baseQuestionType;
	}

	public List<AbstractSubQuiz> getSubQuestions() {
		return subQuestions;
	}

	public boolean hasAnswered() {
		// Returns true for an empty sub-question list.
		boolean allAnswered = true;
		for (AbstractSubQuiz subQuestion : subQuestions) {
			if (!subQuestion.hasAA()) {
				allAnswered = false;
				break;
			}
		}
		return allAnswered;
	}

	/**
	 * Stops at the first sub-question that fails. The sub-questions before it keep their newly
	 * committed answers.
	 */
	public void genActualAnswer() throws IllegalAnswerException {
		for (int i = 0; i < subQuestions.size(); i++) {
			AbstractSubQuiz subQuestion = subQuestions.get(i);
			try {
				subQuestion.genAA();
			} catch (IllegalAnswerException e) {
				e.printStackTrace();
				// With several sub-questions, the message is prefixed with the sub-question's
				// number. A failure in the third gives "第3小题" followed by the original message. A
				// lone sub-question rethrows the original exception.
				if (1 < subQuestions.size()) {
					String msg = String.format("第%d小题%s", i + 1, e.getMessage());
					throw new IllegalAnswerException(msg);
				} else {
					throw e;
				}
			}
		}
	}

	public boolean isRight() {
		boolean allRight = true;
		for (AbstractSubQuiz subQuestion : subQuestions) {
			if (!subQuestion.isRight()) {
				allRight = false;
				break;
			}
		}
		return allRight;
	}

	/**
	 * One string per sub-question, in list order. It throws IllegalStateException if any
	 * sub-question is unanswered.
	 */
	private List<String> getGeneralActualAnswer() {
		if (!hasAnswered()) {
			throw new IllegalStateException();
		}
		ArrayList<String> list = new ArrayList<String>();
		for (AbstractSubQuiz subQuestion : subQuestions) {
			list.add(subQuestion.getGeneralAA());
		}
		return list;
	}

	public static List<Quiz> loadQuestions(int... questionIds) {
		Preconditions.validateQuestionIds(questionIds);
		// Always fetches remotely; only loadQuestion consults and fills the cache.
		return loadQuestionsFromRemote(questionIds);
	}

	public static Quiz loadQuestion(int questionId) {
		Quiz question = cache.get(genKey(questionId));
		if (question == null) {
			List<Quiz> questions = loadQuestions(questionId);
			// A null or empty response throws OperationFailException, and nothing is cached.
			if (questions != null && questions.size() > 0) {
				question = questions.get(0);
			}
			if (question == null) {
				throw new OperationFailException();
			}
			cache.put(genKey(questionId), question);
		}
		return question;
	}

	private static List<Quiz> loadQuestionsFromRemote(int... questionIds) {
		Params params = new Params();
		for (int questionId : questionIds) {
			// Puts the key questionIds once for each id.
			params.put("questionIds", questionId);
		}
		String json = UPServer.getServer().doPost("/%d/question/list", params);
		Type type = new TypeToken<List<Quiz>>() {
		}.getType();
		// The adapter makes each AbstractSubQuiz element a concrete subclass chosen by its
		// BaseQuestionType.
		Gson gson = new GsonBuilder().registerTypeAdapter(AbstractSubQuiz.class, new SubQuizDeserializer()).create();
		return gson.fromJson(json, type);
	}

	public static boolean setFavor(boolean isFavor, int questionId) {
		Params params = new Params();
		// Saving posts the singular key questionId to mark/save. Removing posts questionIds to
		// mark/remove, as disfavorBatch does.
		params.put(isFavor ? "questionId" : "questionIds", questionId);
		String json = UPServer
				.getServer()
				.doPost(isFavor ? "/%d/mark/save" : "/%d/mark/remove", params);
		return ResultExtractor.extractBoolResult(json);
	}

	public static boolean isFavored(int questionId) {
		Params params = new Params();
		params.put("questionIds", questionId);
		String json = UPServer.getServer().doPost("/%d/mark/result", params);
		return ResultExtractor.extractBoolResult(json, 0, false);
	}

	public static boolean disfavorBatch(int... questionIds) {
		Params params = new Params();
		for (int questionId : questionIds) {
			params.put("questionIds", questionId);
		}
		String json = UPServer.getServer().doPost("/%d/mark/remove", params);
		return ResultExtractor.extractBoolResult(json);
	}

	/**
	 * The answers go in order under the repeated key answers. The headers carry category answer,
	 * action save and the question id.
	 */
	public int[] submit(long costSeconds, List<String> answers) {
		Preconditions.validateNullList("答案没有内容", answers);
		Params params = new Params();
		params.put("platCode", Config.ORIGIN);
		params.put("questionId", id);
		params.put("costSeconds", costSeconds);
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.answer);
		headerParams.put("Action", HeaderParams.Action.save);
		headerParams.put("value", id);
		for (String answer : answers) {
			params.put("answers", answer);
		}
		String json = UPServer.getServer().doPost("/%d/answer/save", params, headerParams);
		return ResultExtractor.extractAnswerResultType(json);
	}

	public int[] submit(long costSeconds) throws IllegalAnswerException {
		if (!hasAnswered()) {
			throw new IllegalAnswerException();
		}
		// Each entry is a sub-question's getGeneralAA: letters for choice types, "1" or "2" for
		// brief, "对" or "错" for true/false.
		return submit(costSeconds, getGeneralActualAnswer());
	}

	/**
	 * Scans ids upward from 800, skipping failed loads, until a question of the wanted type loads,
	 * then caches it under that type. After MAX_MISSED_IDS failed loads in a row the scan gives up
	 * and throws the last failure.
	 */
	public static Quiz getQuestionByType(int baseQuestionType) {
		Quiz question = sTestCache.get(baseQuestionType);
		if (question == null) {
			int actualQuestionType = -1;
			int i = 800;
			int missed = 0;
			// The loop ends only when a loaded question's type matches. A load of another type
			// still advances i, and each load goes through loadQuestion, so scanned questions also
			// fill the id cache.
			while (baseQuestionType != actualQuestionType) {
				try {
					question = loadQuestion(i);// questionId
				} catch (Exception e) {
					if (++missed == MAX_MISSED_IDS) throw e;
					i++;
					continue;
				}
				// Resetting after each success means only consecutive failures count toward
				// MAX_MISSED_IDS.
				missed = 0;
				actualQuestionType = question.getBaseQuestionType();
				i++;
			}
			sTestCache.put(baseQuestionType, question);
		}
		return question;
	}

	public interface QuestionMatchRule {
		boolean match(Quiz question);
	}

	public static class QuestionTypeRule implements QuestionMatchRule {
		private int type;

		public QuestionTypeRule(int type) {
			this.type = type;
		}

		@Override
		public boolean match(Quiz question) {
			// Returns false for null, so getSpecQuestion's scan starts with the first load.
			return question != null && type == question.getBaseQuestionType();
		}

	}

	/**
	 * Same scan from 6559 with a caller's rule, giving up the same way. The first test is against
	 * null, so a rule that matches null returns null without loading anything.
	 */
	public static Quiz getSpecQuestion(QuestionMatchRule rule) {
		Quiz question = null;
		int missed = 0;
		// i also advances after a failed load, because continue still runs i++.
		for (int i = 6559;!rule.match(question); i++) {
			try {
				question = loadQuestion(i);// questionId
			} catch (Exception e) {
				if (++missed == MAX_MISSED_IDS) throw e;
				continue;
			}
			missed = 0;
		}
		return question;
	}
}
