/*
 * Holds one catalog's count of favorited questions and loads the list of such counts from the
 * server. load parses the reply with Gson. It turns a parse failure into OperationFailException
 * and a null or empty list into NullDataException, so a normal return always holds at least one
 * entry.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import java.lang.reflect.Type;
import java.util.List;

public class FavorStatistics {

	@SerializedName("CatalogId")
	private int id;

	@SerializedName("CatalogTitle")
	private String title;

	@SerializedName("TotalCount")
	private int count;

	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getCount() {
		return count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public static List<FavorStatistics> load() {
		// No request parameters are sent; params is null.
		String json = UPServer.getServer().doPost("/%d/mark/catalogstat/list", null);
		
		Type type = new TypeToken<List<FavorStatistics>>() {
		}.getType();
		
		List<FavorStatistics> result;
		
		try {
			result = new Gson().fromJson(json, type);
		} catch (Exception e) {
			throw new OperationFailException(e.getMessage());
		}

		if (result == null || result.size() == 0) { // 如果得到的数据为空则抛出异常
			throw new NullDataException("目前还没有收藏喔");
		}

		return result;
	}

}
