/*
 * Gson adapter that reads BaseQuestionType from each sub-question object, picks the matching
 * concrete class, and lets Gson fill that class.
 */
package com.up91.androidhd.domain.quiz;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.up91.androidhd.common.exception.UnsupportedQuizTypeException;

import java.lang.reflect.Type;

public class SubQuizDeserializer implements JsonDeserializer<AbstractSubQuiz> {

	@Override
	public AbstractSubQuiz deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		int type = json.getAsJsonObject().get("BaseQuestionType").getAsInt();
		Class<?> clz = null;
		switch (type) {
		case QuizType.SINGLE_CHOICE:
			clz = SubQuizSingle.class;
			break;
		case QuizType.MULTIPLE_CHOICE:
		case QuizType.X_CHOICE:
			clz = SubQuizMulti.class;
			break;
		case QuizType.TRUE_OR_FALSE:
			clz = SubQuizTorF.class;
			break;
		case QuizType.BRIEF:
			clz = SubQuizBrief.class;
			break;

		}
		// GROUP, COMPLETION and unknown codes reach here with clz null.
		if (clz == null) {
			throw new UnsupportedQuizTypeException();
		} else {
			// The adapter is registered for AbstractSubQuiz itself, so deserializing the concrete
			// class uses Gson's reflective binding rather than re-entering this method.
			return context.deserialize(json, clz);
		}
	}

}
