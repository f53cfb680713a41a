/*
 * Models a note attached to a question and wraps the server calls that create, list and upvote
 * notes. Each call posts Params to a UPServer path and turns the JSON reply into Note objects
 * through from, which adds a Date adapter for CreateTime, or into a boolean. Instance calls use
 * the fields that Gson filled, so digg needs a note loaded from the server. listAllNotesByQuestion
 * chains getMyNote and listOthersNotes to build the display list, with the user's own note first.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.connect.HeaderParams;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.json.MSStyleDateSeserializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 该类实现了你的所谓对于跟题笔记的数据抽象
 * 
 */
public class Note {
	/** 已点过顶 */
	private static final int DONE_ALREADY_FLAG = 2;
	/** 你要顶的笔记不存在 */
	private static final int NO_EXISTED_FLAG = 1;
	/** 操作成功 */
	private static final int SUCC_FLAG = 3;

	/**
	 * Gson fills these fields from the capitalised JSON keys; a note built with the constructor
	 * has only questionId and content set.
	 */
	@SerializedName("CreateTime")
	private Date createTime;
	@SerializedName("DiggCount")
	private int digCount;
	@SerializedName("Id")
	private int id;
	@SerializedName("NickName")
	private String nickName;
	@SerializedName("UserId")
	private int userId;
	@SerializedName("QuestionId")
	private int questionId;
	@SerializedName("Content")
	private String content;

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public int getDigCount() {
		return digCount;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Builds a note that has not been sent yet, so id, userId and digCount stay 0 and createTime
	 * stays null.
	 */
	public Note(int questionId, String content) {
		this.questionId = questionId;
		this.content = content;
	}

	/**
	 * Reads the integer "Result" and maps it to three outcomes: for example {"Result":3} gives
	 * true, 2 gives false (already upvoted), 1 throws OperationFailException, and a missing key,
	 * unparsable JSON or any other number such as 0 throws NullDataException.
	 */
	private static boolean extractTriologicResult(String json) {
		int flag;
		try {
			flag = new JSONObject(json).getInt("Result");
		} catch (Exception e) {
			throw new NullDataException();
		}
		switch (flag) {
		case SUCC_FLAG:
			return true;
		case DONE_ALREADY_FLAG:
			return false;
		case NO_EXISTED_FLAG:
			throw new OperationFailException("你要顶的笔记不存在");
		default:
			throw new NullDataException();
		}
	}

	/**
	 * The anonymous TypeToken subclass keeps the List<Note> element type, so Gson builds Note
	 * elements; MSStyleDateSeserializer is registered so Date fields can be parsed.
	 */
	private static List<Note> from(String json) {
		Type listType = new TypeToken<List<Note>>() {
		}.getType();
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new MSStyleDateSeserializer()).create();
		return gson.fromJson(json, listType);
	}

	@Deprecated
	public static boolean submit(int questionId, String content) {
		Params params = new Params();
		params.put("questionId", questionId);
		params.put("content", content);
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.note);
		headerParams.put("Action", HeaderParams.Action.save);
		headerParams.put("value", questionId);
		// Whether the note was saved is decided by ResultExtractor.extractBoolResult on the reply.
		String json = UPServer.getServer().doPost("/%d/note/save", params, headerParams);
		return ResultExtractor.extractBoolResult(json);
	}

	/**
	 * 提交该笔记
	 * 
	 * @return true表示提交成功
	 */
	public boolean submit() {
		Params params = new Params();
		params.put("questionId", questionId);
		params.put("content", content);
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.note);
		headerParams.put("Action", HeaderParams.Action.save);
		headerParams.put("value", questionId);
		// Same request as the static submit, built from this note's own questionId and content.
		String json = UPServer.getServer().doPost("/%d/note/save", params, headerParams);
		return ResultExtractor.extractBoolResult(json);
	}

	public static List<Note> listMyNotes(int pageIndex, int pageSize) {
		Params params = new Params();
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = UPServer.getServer().doPost("/%d/note/list", params);
		return from(json);
	}

	/**
	 * Uses the same list path as listMyNotes but sends questionId instead of paging values, and
	 * keeps only the first note.
	 */
	public static Note getMyNote(int questionId) {
		Params params = new Params();
		params.put("questionId", questionId);
		String json = UPServer.getServer().doPost("/%d/note/list", params);
		List<Note> notes = from(json);
		// A null or empty parsed list gives null instead of an exception, so callers must check
		// for null.
		return (null == notes || 1 > notes.size()) ? null : notes.get(0);
	}

	public static List<Note> listOthersNotes(int questionId, int count) {
		Params params = new Params();
		params.put("questionId", questionId);
		params.put("count", count);
		String json = UPServer.getServer().doPost("/%d/note/other/list",
				params);
		return from(json);
	}

	/**
	 * 顶
	 * 
	 * @return true表示操作成功
	 */
	public boolean digg() {
		Params params = new Params();
		params.put("questionId", questionId);
		// noteUserId is the author id that Gson filled, so a note built with the constructor sends
		// 0 here.
		params.put("noteUserId", userId);
		String json = UPServer.getServer().doPost("/%d/note/digg", params);
		return Note.extractTriologicResult(json);
	}

	/**
	 * 该方法的意图在于用一个list完整的表达出“各个笔记在UI上显示的顺序”，
	 * 不管你是拿了自己的笔记，还是别人的笔记列表去网上刷出来，该方法都会帮你封装好list，看起来乖乖地像“自己在最上面”，
	 * 结果为空时也会返回空的list
	 */
	public static List<Note> listAllNotesByQuestion(int questionId,
			int othersCount) {
		// The two requests run one after the other; an exception from either propagates, so no
		// partial list is returned.
		Note myNote = Note.getMyNote(questionId);
		List<Note> othersNotes = Note.listOthersNotes(questionId, othersCount);

		List<Note> result = new LinkedList<Note>();
		if (null != myNote) {
			// The own note goes to index 0 and the others follow: one own note and three others
			// give four items, and no notes give an empty list, never null.
			result.add(0, myNote);
		}
		if (null != othersNotes && 0 < othersNotes.size()) {
			result.addAll(othersNotes);
		}
		return result;
	}

}
