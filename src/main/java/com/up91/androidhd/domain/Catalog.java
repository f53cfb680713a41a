/*
 * Models a catalog node of the current course and bank, with its per-status question counts. It
 * also loads catalogs, statistics and question id lists from the server. Requests take the bank id
 * from BankType.getCurrId. The root list is cached under a key built from Course.getCurrID and
 * that bank id, so both must be set before use. The static sCurrExerciseMode decides which count
 * getTotleCountByScope returns and which result mode getQuestionIdsByCatalogScope sends.
 */
package com.up91.androidhd.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.androidhd.common.UPApp;
import com.up91.androidhd.common.connect.UPServer;
import com.up91.androidhd.domain.util.ResultExtractor;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Catalog implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务器规定 resulttype 类型
	 */
	public enum CatalogScope {
		/**
		 * toString returns the ordinal, so ALL prints as "0", NEW as "1" and WRONG as "4".
		 * Reordering or inserting constants changes these texts, which the Javadoc says the server
		 * defines.
		 */
		ALL, NEW, DONE, RIGHT, WRONG;
		@Override
		public String toString() {
			return String.valueOf(ordinal());
		}
	}

	/*************************************** 静态常量 ****************************************/
	private static final int MAX_QUESTION_COUNT = -1;
	private static final String SUMMARY_TITLE = "本章所有";
	private static final String CACHE_NAME = "RootCatalog";

	/*************************************** 静态变量 ****************************************/

	/**
	 * 当前做题模式，默认为新题
	 */
	public static CatalogScope sCurrExerciseMode = CatalogScope.NEW;

	/*************************************** 静态函数(缓存) ****************************************/
	private static final ICache<String, List<Catalog>> sCache;
	static {
		String path = UPApp.getInstance().getCacheDir().getPath()
				+ File.separator;
		// Two-level cache under the app cache directory with 5 entries in memory. Only root lists
		// are stored, keyed by genKey.
		sCache = new CacheBuilder<String, List<Catalog>>().setCacheName(CACHE_NAME)
				.setDiskPath(path).setMemMaxSize(5) 
				.setType(CacheBuilder.CacheType.DEFAULT_L2).create();

	}

	/******************************** Json格式 ******************************/
	/**
	 * 目录ID
	 */
	@SerializedName("Id")
	private int id;

	/**
	 * 目录名
	 */
	@SerializedName("Title")
	private String name;

	/**
	 * 是否有子目录
	 */
	@SerializedName("HasChildren")
	private boolean hasChildren;

	/**
	 * 目录下总题数
	 */
	@SerializedName("TC")
	private int totalCount;

	/**
	 * 目录下已做题数（对+错+待评+无效）
	 */
	@SerializedName("DC")
	private int doneCount;

	/**
	 * 目录下总题数（选择+判断）
	 */
	@SerializedName("OC")
	private int objectiveCount;

	/**
	 * 目录下已做题数（选择+判断）
	 */
	@SerializedName("DOC")
	private int doneObjectiveCount;

	/**
	 * 目录下已做正确的题数（选择+判断）
	 */
	@SerializedName("DOCC")
	private int doneObjectiveCorrectCount;

	/**
	 * 目录下已做正确的题数（简答+填空）
	 */
	@SerializedName("DSCC")
	private int doneSubjectiveCorrectCount;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getDoneCount() {
		return doneCount;
	}

	public int getNewCount() {
		// New questions are derived as total minus done; for example, TC 20 and DC 8 give 12.
		return totalCount - doneCount;
	}

	public int getRightCount() {
		return doneObjectiveCorrectCount + doneSubjectiveCorrectCount;
	}

	public int getWrongCount() {
		// Counts everything done that is not counted correct. Because DC also counts pending and
		// invalid answers, those fall in here too. For example, DC 10, DOCC 5 and DSCC 2 give 3.
		return getDoneCount() - getRightCount();
	}

	public float getCorrectInPercent() {
		// Guards against dividing by zero; with 7 right out of 10 done it returns 70.0.
		return doneCount == 0 ? 0 : getRightCount() * 100f / doneCount;
	}

	/**
	 * @Description: 是否有子目录
	 */
	public boolean hasChildren() {
		return hasChildren;
	}

	/**
	 * @Description: 复制当前目录，作为“本章所有”的叶子目录
	 */
	@Deprecated
	public Catalog generateMockCatalog() {
		Catalog mock = null;
		try {
			// Object.clone makes a shallow copy. If cloning fails, the exception is printed and
			// null is returned.
			mock = (Catalog) clone();
			mock.name = SUMMARY_TITLE;
			mock.hasChildren = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mock;
	}

	@Deprecated
	public int getDoneObjectiveCorrectCount() {
		return doneObjectiveCorrectCount;
	}

	@Deprecated
	public int getDoneSubjectiveCorrectCount() {
		return doneSubjectiveCorrectCount;
	}

	/**
	 * @Description: 按当前做题模式返回题数
	 */
	public int getTotleCountByScope() {
		int sum = 0;
		// Reads the shared static mode, so the same catalog reports a different total after the
		// mode changes. With the default NEW it returns total minus done.
		switch (sCurrExerciseMode) {
		case DONE:
			sum = getDoneCount();
			break;
		case RIGHT:
			sum = getRightCount();
			break;
		case NEW:
			sum = getNewCount();
			break;
		case WRONG:
			sum = getWrongCount();
			break;
		case ALL:
			sum = getTotalCount();
			break;
		}
		return sum;
	}

	public static List<Integer> getFavorQuestionIds(int catalogId, int count) {
		Params params = new Params();
		params.put("catalogId", catalogId);
		params.put("count", count);

		String jsonStr = UPServer.getServer().doGet("/%d/mark/list",
				params);

		return ResultExtractor.extractQuestionIds(jsonStr);
	}

	public static List<Integer> getQuestionIdsAll(int catalogId) {
		Params params = new Params();
		params.put("catalogId", catalogId);
		params.put("bankId", BankType.getCurrId());
		// Sends the constant -1 as count, as getQuestionIdsByCatalogScope also does.
		params.put("count", MAX_QUESTION_COUNT);
		// Always ALL here, whatever sCurrExerciseMode holds.
		params.put("resultMode", CatalogScope.ALL);

		String jsonStr = UPServer.getServer().doGet("/%d/usercatalog/question/list",
				params);

		return ResultExtractor.extractQuestionIds(jsonStr);
	}

	/**
	 * 根据当前的目录查看模式获取目录下的试题ID 集合
	 */
	public static List<Integer> getQuestionIdsByCatalogScope(int catalogId) {
		Params params = new Params();
		params.put("catalogId", catalogId);
		params.put("bankId", BankType.getCurrId());
		params.put("count", MAX_QUESTION_COUNT);
		params.put("resultMode", sCurrExerciseMode);
		

		String jsonStr = UPServer.getServer().doGet("/%d/usercatalog/question/list",
						params);

		return ResultExtractor.extractQuestionIds(jsonStr);
	}

	/*************************************************** API ********************************************************/
	/**
	 * 根据ID从缓存或者网上加载目录
	 * 
	 * @param parentCatalogId
	 *            父目录ID
	 */
	public static List<Catalog> list(int parentCatalogId) {
		List<Catalog> catalogs = null;
		
		// Non-root lists skip the cache and are fetched on every call. A null or empty reply is
		// returned as is instead of raising NullDataException.
		if (parentCatalogId != 0) {
			catalogs = listFromRemote(parentCatalogId);
		} else {
			// Root lists (parent id 0) are cached per course and bank; for example, course 12 with
			// bank 3 uses the key "12_3".
			catalogs = sCache.get(genKey());			
			if (catalogs == null) {
				catalogs = listFromRemote(parentCatalogId);
				if (catalogs == null || catalogs.size() <= 0) {
					throw new NullDataException();
				}
				
				sCache.put(genKey(), catalogs);
			}
		}
		
		return catalogs;
	}

	private static String genKey() {
		return Course.getCurrID() + "_" + BankType.getCurrId();
	}

	/**
	 * 根据父目录ID从网上加载目录
	 * 
	 * @param parentCatalogId
	 *            父目录ID
	 */
	public static List<Catalog> listFromRemote(int parentCatalogId) {
		Params params = new Params();
		params.put("bankId", BankType.getCurrId());
		params.put("catalogId", parentCatalogId);

		String json = UPServer.getServer().doGet("/%d/usercatalog/list", params);
		TypeToken<List<Catalog>> typeToken = new TypeToken<List<Catalog>>() {
		};
		return new Gson().fromJson(json, typeToken.getType());
	}


	/**
	 * 获得目录下 【各种】状态题量统计
	 * 
	 * @param catalogId
	 *            目录ID
	 */
	public static Catalog loadStatistics(int catalogId) {
		Params params = new Params();

		params.put("bankId", BankType.getCurrId());
		params.put("catalogId", catalogId);

		String json = UPServer.getServer().doGet(
				"/%d/usercatalog/questiontype/list", params);

		Catalog catalog = new Gson().fromJson(json, Catalog.class);
		// Overwrites id with the argument, so the returned statistics carry the requested catalog
		// id whatever the reply contains.
		catalog.id = catalogId;

		return catalog;
	}
}
