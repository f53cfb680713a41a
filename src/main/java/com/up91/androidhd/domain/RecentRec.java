/*
 * Remembers where the user last stopped studying (bank, catalog, question, time and root catalog
 * name) in an SPrefHelper store named after the current user's id. Every key is prefixed with the
 * current course id, so each course keeps its own record. The root catalog name is staged in
 * memory first and written only on markRootCatalogName.
 */
package com.up91.androidhd.domain;

import com.up91.androidhd.common.UPApp;
import com.up91.common.android.helper.SPrefHelper;

public class RecentRec {

	private static final String BANK_ID = "BANK_ID";
	private static final String TIME = "TIME";
	private static final String ROOT_CATALOG_NAME = "ROOT_CATALOG_NAME";
	private static final String CATALOG_ID = "CATALOG_ID";
	private static final String QUESTION_ID = "QUESTION_ID";

	/**
	 * Opened on first use for whoever is User.getUser() at that moment, and kept until resetPref.
	 */
	private static SPrefHelper sp;
	private static String tempRootCatalogName;

	private static SPrefHelper getSp() {
		// Needs a logged-in user, because User.getUser() is dereferenced here.
		if (null == sp)
			sp = new SPrefHelper(UPApp.getInstance(), User.getUser().getUserId()
					+ "RecentRec");
		return sp;
	}

	/**
	 * Prefixes the keyword with the current course id: if Course.getCurrID() gives 5, BANK_ID is
	 * stored as "5BANK_ID".
	 */
	private static String genKey(String keyword) {
		return Course.getCurrID() + keyword;
	}

	/**
	 * 暂存根目录名称，调用markRootCatalogName时才写入
	 */
	public static void cacheRootCatalogName(String rootCatalogName) {
		tempRootCatalogName = rootCatalogName;
	}

	/**
	 * 保存之前暂存的根目录名称
	 */
	public static void markRootCatalogName() {
		// Writes the last cached name, which is null if cacheRootCatalogName was never called.
		getSp().put(genKey(ROOT_CATALOG_NAME), tempRootCatalogName);
	}

	public static String getRootCatalogName() {
		return getSp().getString(genKey(ROOT_CATALOG_NAME));
	}

	public static void markQuestionId(int questionId) {
		getSp().put(genKey(QUESTION_ID), questionId);
	}

	public static int getQuestionId() {
		return getSp().getInt(genKey(QUESTION_ID));
	}

	public static void markCatalogId(int catalogId) {
		getSp().put(genKey(CATALOG_ID), catalogId);
	}

	public static int getCatalogId() {
		return getSp().getInt(genKey(CATALOG_ID));
	}

	public static void markTime() {
		getSp().put(genKey(TIME), System.currentTimeMillis());
	}

	public static long getTime() {
		return getSp().getLong(genKey(TIME));
	}

	public static void markBankId(int bankId) {
		getSp().put(genKey(BANK_ID), bankId);
	}

	public static int getBankId() {
		return getSp().getInt(genKey(BANK_ID));
	}

	/**
	 * A record counts only if bank, catalog and question ids are all present; time and root
	 * catalog name are not checked.
	 */
	public static boolean hasRec() {
		return getSp().contains(genKey(BANK_ID))
				&& getSp().contains(genKey(CATALOG_ID))
				&& getSp().contains(genKey(QUESTION_ID));
	}

	/**
	 * Drops the cached store so that the next access opens the store for the user who is current
	 * then.
	 */
	public static void resetPref() {
		sp = null;
	}

}
