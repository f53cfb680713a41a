/*
 * Represents a question bank and loads the banks of the current course, caching them in a
 * two-level cache keyed by course id. load checks the cache first. On a miss, loadFromRemote
 * fetches the course's module list, getSpecTrainModule picks the module whose type is 0, and that
 * module's banks are cached and returned. The static sCurrId holds the bank that other domain code
 * works with. Catalog reads it through getCurrId, so setCurrId must be called before catalog
 * requests.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.common.connect.HeaderParams;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * @fileName : BankType.java
 * @description : 题库
 */
public class BankType implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int SPEC_TRAIN = 0;
	
	@SerializedName("Id")
	private int code;
	
	@SerializedName("Title")
	private String name;
	
	/**
	 * Shared across the whole process, not per instance; it stays 0 until setCurrId is called.
	 */
	private static int sCurrId; // 所有题库都需要设定当前的sCurrId值

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public static int getCurrId() {
		return sCurrId;
	}

	public static void setCurrId(int currBankId) {
		BankType.sCurrId = currBankId;
	}

	private static class ModuleType implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("Type")
		int type;
		
		@SerializedName("Banks")
		List<BankType> bankTypes;

	}

	/*************************************** 静态常量 ****************************************/
	private static final String CACHE_NAME = "BankType";
	/**
	 * Built once in the static initializer under the app cache directory and holds up to 5 entries
	 * in memory.
	 */
	private static final ICache<Integer, List<BankType>> sCache;

	/*************************************** 静态函数 ******************************************/
	static {
		String path = UPApp.getInstance().getCacheDir().getPath()
				+ File.separator;
		sCache = new CacheBuilder<Integer, List<BankType>>()
				.setCacheName(CACHE_NAME).setDiskPath(path).setMemMaxSize(5)
				.setType(CacheBuilder.CacheType.DEFAULT_L2).create();
	}

	/*************************************** 提供给外部的API ****************************************/

	public static List<BankType> load() {
		List<BankType> result = sCache.get(Course.getCurrID());

		if (result == null) { // 缓存中没有，去网上加载
			result = loadFromRemote();

			// Empty results are never cached, so the next call to load tries the remote fetch
			// again.
			if (result == null || result.size() <= 0) { // 如果得到的数据为空则抛出异常
				throw new NullDataException();
			}

			sCache.put(Course.getCurrID(), result); // 将数据放入缓存
		}

		return result;
	}

	/**
	 * 从网上加载数据
	 */
	private static List<BankType> loadFromRemote() {
		Params headerParams = new Params();
		headerParams.put("Catalory", HeaderParams.Category.course);
		headerParams.put("Action", HeaderParams.Action.use);
		headerParams.put("value", Course.getCurrID());
		
		String result = UPServer.getServer().doGet("/%d/course/module/list", null, headerParams);
		// Any failure here becomes NullDataException, including a parse error and the null module
		// returned when no entry has type 0.
		try {
			return getSpecTrainModule(result).bankTypes;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NullDataException();
		}
	}

	private static ModuleType getSpecTrainModule(String result) {
		Type type = new TypeToken<List<ModuleType>>() {
		}.getType();
		List<ModuleType> moduleTypes = new Gson().fromJson(result, type);
		
		// Only the first module with type 0 is used; the result stays null when none matches.
		ModuleType specTrain = null;
		for (ModuleType moduleType : moduleTypes) {
			if (moduleType.type == SPEC_TRAIN) {
				specTrain = moduleType;
				break;
			}
		}
		
		return specTrain;
	}
}
