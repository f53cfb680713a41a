/*
 * Describes a course and holds the app's current course. Its id and title are stored in
 * SharedPreferences through SPrefHelper, unless Config.isPacket is false, in which case Config
 * supplies them. Joining goes through openCourse, which posts to the join endpoint and maps the
 * reply's JoinStatus onto OpenStatus. checkCourseHasJoinAndOpen saves the course as current on
 * success, and autoVerify confirms that the stored course is still joined. Registered listeners
 * are told of changes only when notifyCourseChanged is called; saveCurrentCourse does not call it.
 */
package com.up91.androidhd.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.HeaderParams;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.helper.SPrefHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * @fileName : Course.java
 * @description : 课程领域对象
 */
public class Course {
	public static final String CURR_COURSE_ID = "currentCourseId";
	public static final String CURR_COURSE_NAME = "currentCourseName";
	private static final String COURSE = "course";
	
	@SerializedName("Id")
	private int id; // 课程ID

	@SerializedName("Title")
	private String title; // 课程标题
	
	@SerializedName("Logo")
	private String logoAddress; // 课程logo地址
	
	@SerializedName("Description")
	private String description; // 课程描述
	
	@SerializedName("Price")
	private float price;
	
	@SerializedName("OrganId")
	private int organId;
	
	@SerializedName("OrganTitle")
	private String organName;
	
	@SerializedName("NeedAudit")
	private boolean isAudit; // 是否需要审核
	
	
	private static SPrefHelper courseHelper;
	/**
	 * LinkedHashSet keeps registration order for notification and ignores a listener that is
	 * already present, so registering a duplicate returns false.
	 */
	private static Set<OnCourseChangedListener> sOnCourseChangedListeners = new LinkedHashSet<OnCourseChangedListener>();
	

	public interface OnCourseChangedListener {
		public void onCourseChanged();
	}

	public static boolean registerOnCourseChangedListener(
			OnCourseChangedListener onCourseChangedListener) {
		return sOnCourseChangedListeners.add(onCourseChangedListener);
	}

	public static boolean unregisterOnCourseChangedListener(
			OnCourseChangedListener onCourseChangedListener) {
		return sOnCourseChangedListeners.remove(onCourseChangedListener);
	}

	public static void notifyCourseChanged() {
		for (OnCourseChangedListener onCourseChangedListener : sOnCourseChangedListeners) {
			onCourseChangedListener.onCourseChanged();
		}
	}

	/**
	 * 获取课程所属的SharedPreferences
	 */
	private static SPrefHelper getSP() {
		// Created lazily on first use against the application context.
		if (courseHelper == null) {
			courseHelper = new SPrefHelper(UPApp.getInstance(), COURSE);
		}
		return courseHelper;
	}
	
	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogoAddress() {
		return logoAddress;
	}
	
	public float getPrice() {
		return price;
	}

	public int getOrganId() {
		return organId;
	}

	public String getOrganName() {
		return organName;
	}

	public boolean isAudit() {
		return isAudit;
	}

	/**
	 * 获取当前服务器上的课程列表
	 * 
	 * @Title: getCourses
	 */
	public static List<Course> getCourses() {
		List<Course> courses = null;

		try {
			Params params = new Params();
			params.put("courseIds", Config.getId());

			String result = UPServer.getServer().doPost("/course/list",
					params);
			// An empty reply or any exception leaves the result null, so callers must handle null
			// instead of an empty list.
			if (!TextUtils.isEmpty(result)) {				
				TypeToken<List<Course>> typeToken = new TypeToken<List<Course>>() {};
				courses = new Gson().fromJson(result, typeToken.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return courses;
	}
	
	/**
	 * 开通指定课程
	 * @param courseId 课程ID
	 */
	private static boolean openCourse(int courseId) {
		
		Params params = new Params();
		params.put("courseIds", courseId);
		params.put("platCode", Config.ORIGIN);
		
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.course);
		headerParams.put("Action", HeaderParams.Action.open); // 开通行为
		headerParams.put("value", courseId);
		String result = UPServer.getServer().doPost("/course/join", params, headerParams);
		
		JSONArray array;
		try {
			if (!TextUtils.isEmpty(result)) {
				array = new JSONArray(result);
				// Only the first array element is read. A missing JoinStatus defaults to 1, which
				// maps to INVALID.
				int openStatus = array.getJSONObject(0).optInt("JoinStatus", 1);
				OpenStatus status = OpenStatus.getOpenStatus(openStatus);
				if (OpenStatus.JOINED == status) {					
					return true;
				} else {
					// Any status other than joined escapes as BizException carrying the status
					// message. Only JSON parse errors and empty replies return false.
					throw new BizException(status.msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 验证指定课程ID是否在 加入列表里
	 * 
	 * @param courseId 课程ID
	 */
	private static boolean checkCourseHasJoined(int courseId) {
		Params params = new Params();
		params.put("courseIds", courseId);
		
		String result = UPServer.getServer().doPost("/course/hasjoined", params);

		JSONArray array;
		try {
			if (!TextUtils.isEmpty(result)) {
				array = new JSONArray(result);
				// A missing JoinStatus defaults to 1, which maps to NOT_JOINED and throws below.
				int joinStatus = array.getJSONObject(0).optInt("JoinStatus", 1);

				JoinStatus status = JoinStatus.getJoinStatus(joinStatus);
				if (JoinStatus.JOINED == status) {					
					return true;
				} else {
					throw new BizException(status.msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean autoVerify() {
		int courseId = Course.getCurrID();
		// Returns false without any request when the stored id is 0. A BizException from
		// checkCourseHasJoined is not caught here and reaches the caller.
		return courseId != 0 && Course.checkCourseHasJoined(courseId);
	}
	
	public static boolean checkCourseHasJoin(int courseId) {
		try {
			// This actually opens the course. Every exception, including BizException, is turned
			// into false.
			return Course.openCourse(courseId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean checkCourseHasJoinAndOpen(Course course) {
		try {
			if (Course.openCourse(course.getId())) {
				// The course becomes current only after openCourse reports success.
				Course.saveCurrentCourse(course.getId(), course.getTitle());
				return true;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static String generateKey(String key){
		// Keys are used unchanged.
		return key;
	}

	/**
	 * 保存当前课程信息
	 * 
	 * @Title: saveCurrentCourse
	 * @param id
	 * @param title
	 */
	public static void saveCurrentCourse(int id, String title) {
		getSP().put(generateKey(CURR_COURSE_ID), id);
		getSP().put(generateKey(CURR_COURSE_NAME), title);
	}

	/**
	 * 获取当前课程ID
	 * 
	 * @Title: getCurrID
	 */
	public static int getCurrID() {
		// When Config.isPacket is false, the configured course wins and the stored preference is
		// ignored; getCurrName follows the same rule.
		if (!Config.isPacket()) {
			return Config.getId();
		}		
		
		return getSP().getInt(generateKey(CURR_COURSE_ID));
	}
	
	public static String getCurrName() {
		if (!Config.isPacket()) {
			return Config.COURSE_NAME;
		}		
		return getSP().getString(generateKey(CURR_COURSE_NAME));
	}

	enum JoinStatus {
		NOT_JOINED(1, "未加入此课程"), JOINED(3, "加入成功");

		private JoinStatus(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public static JoinStatus getJoinStatus(int code) {
			JoinStatus[] rs = JoinStatus.values();
			for (JoinStatus r : rs) {
				// Unknown codes fall back to NOT_JOINED; for example, 2 yields NOT_JOINED.
				if (r.code == code)
					return r;
			}
			return NOT_JOINED;
		}

		public int code;
		public String msg;
	}
	
	enum OpenStatus {
		INVALID(1, "加入错误，课程不可用。"), VALIDATING(2, "已经加入，待审核"), JOINED(3, "加入成功");
		
		private OpenStatus(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public static OpenStatus getOpenStatus(int code) {
			OpenStatus[] rs = OpenStatus.values();
			for (OpenStatus r : rs) {
				// Unknown codes fall back to INVALID.
				if (r.code == code)
					return r;
			}
			return INVALID;
		}

		public int code;
		public String msg;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		Course course = (Course) object;

		// Equality and hashCode use only id, so two courses with the same id but different titles
		// are equal.
		if (id != course.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "Course [id=" + id + ", title=" + title + ", logoAddress="
				+ logoAddress + ", price=" + price + ", oranId=" + organId
				+ ", organName=" + organName + ", isAudit=" + isAudit
				+ ", description=" + description + "]";
	}
}
