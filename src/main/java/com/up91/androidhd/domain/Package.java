/*
 * Loads the course package that is configured on the device, with its title and courses, in one
 * request that Gson maps onto this class.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.config.Config;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.common.android.connect.Params;

import java.util.List;

public class Package {
	@SerializedName("id")
	private int id;
	@SerializedName("Title")
	private String title;
	@SerializedName("Courses")
	private List<Course> courses;
	@SerializedName("CreateTime")
	private String createTime;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<Course> getCourses() {
		return courses;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Posts Config.getId() as coursePackageId and parses the reply with a plain Gson, so
	 * CreateTime stays a raw string and the nested "Courses" array becomes Course objects.
	 */
	public static Package load() {
		Params params = new Params();
		params.put("coursePackageId", Config.getId());
		String result = UPServer.getServer().doPost("/coursepackage/get",
				params);
		TypeToken<Package> token = new TypeToken<Package>() {
		};
		Package pack = new Gson().fromJson(result, token.getType());
		return pack;
	}
}
