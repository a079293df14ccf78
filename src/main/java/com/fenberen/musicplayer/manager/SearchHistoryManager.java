/*
 * Saves, deletes and reads search history rows as SearchHistoryModel through one DefaultDAO. A
 * single instance is created with the context first passed to getInstance, and later contexts are
 * ignored. getDao rebuilds the DAO from the stored context if it is null.
 */
package com.fenberen.musicplayer.manager;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.fenberen.musicplayer.model.SearchHistoryModel;

import java.util.List;

public class SearchHistoryManager {
	private DefaultDAO dao;
	private Context context;
	private static SearchHistoryManager shm;

	private SearchHistoryManager(Context context) {
		this.context = context;
		this.dao = new DefaultDAO(context);
	}
	private DefaultDAO getDao() {
		if (this.dao == null && this.context!=null) {
			this.dao = new DefaultDAO(context);
		}
		return this.dao;
	}
	public static SearchHistoryManager getInstance(Context context) {
		if (shm == null) {
			shm = new SearchHistoryManager(context);
		}
		return shm;
	}

	/**
	 * 添加新的搜索记录
	 */
	public void addSearchHistory(int type, String searchKey) {
		SearchHistoryModel model = new SearchHistoryModel();
		model.setType(type);
		model.setSearchKey(searchKey);
		model.setTime(System.currentTimeMillis());
		// Rows are matched on searchKey, and only time is listed as the column to update, so a
		// repeated key goes through insertOrUpdate with a fresh timestamp.
		getDao().insertOrUpdate(model, new String[] { "time" }, "searchKey=?", new String[] { searchKey });
	}

	/**
	 * 删除一条搜索记录
	 */
	public void deleteSearchHistory(int searchId) {
		getDao().delete(SearchHistoryModel.class, "id = ?", new String[]{String.valueOf(searchId)});
	}

	/**
	 * 删除某一个类型下的搜索记录
	 */
	public void clearSearchHistoryByType(int type) {
		getDao().delete(SearchHistoryModel.class, "type = ?",
				new String[]{String.valueOf(type)});
	}

	/**
	 * 删除所有的搜索记录
	 */
	public void clearSearchHistoryAll() {
		// A null condition and null arguments apply the delete to every search history row.
		getDao().delete(SearchHistoryModel.class, null, null);
	}

	/**
	 * 获取某一类型的搜索记录
	 */
	public List<SearchHistoryModel> getSearchHistoriesByType(int type) {
		// Returns at most 10 rows of the given type, newest first by time.
		List<SearchHistoryModel> list = getDao()
				.queryToModel(SearchHistoryModel.class, true, "type=?",
						new String[] { String.valueOf(type) }, "time desc", String.valueOf(10));
		return list;
	}

	/**
	 * 获取所有类型的搜索记录
	 */
	public List<SearchHistoryModel> getSearchHistoriesAll() {
		// Returns rows of all types, newest first, with no row limit.
		List<SearchHistoryModel> list = getDao()
				.queryToModel(SearchHistoryModel.class, true, null, null, "time desc");
		return list;
	}

	/**
	 * 根据条件查询历史搜索
	 */
	public List<SearchHistoryModel> getSearchHistories(int limit) {
		// The limit is passed to the DAO as a string, and rows are ordered newest first across all
		// types.
		return getDao().queryToModel(SearchHistoryModel.class, true, null, null, "time desc", String.valueOf(limit));
	}
}
