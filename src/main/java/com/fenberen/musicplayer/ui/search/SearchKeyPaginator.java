/*
 * Provides the search-keyword query to Paginator. It builds one CmdGetSearchKeysNew request per
 * page and reads the total page count and the keyword list back from that command's response.
 */
package com.fenberen.musicplayer.ui.search;

import android.content.Context;

import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.imusic.CmdGetSearchKeysNew;
import com.telmerex.net.imusic.element.SearchKey;

import java.util.List;

/**
 * 搜索关键词分页生成器
 */
public class SearchKeyPaginator extends Paginator {
	
	public SearchKeyPaginator(Context context, List<Object> records, int pageSize) {
		super(context, records, pageSize);
	}

	@Override
	protected Object getCmdObject(int page) {
		CmdGetSearchKeysNew cmd = new CmdGetSearchKeysNew();
		// Paginator pages are zero-based and the request is one-based: page 0 is sent as pageNum
		// 1.
		cmd.request.pageNum = page+1;
		cmd.request.maxRows = pageSize;
		return cmd;
	}

	@Override
	protected int getTotalPage(Object cmd) {
		int totalPage = 0;
		// Any other command type yields 0 pages here and a null list in getResponseList.
		if(cmd instanceof CmdGetSearchKeysNew) {
			CmdGetSearchKeysNew cmdSearch = (CmdGetSearchKeysNew)cmd;
			totalPage = cmdSearch.response.totalPage;
		}
		return totalPage;
	}

	@Override
	protected List<?> getResponseList(Object cmd) {
		List<SearchKey> searchKindList = null;
		if(cmd instanceof CmdGetSearchKeysNew) {
			CmdGetSearchKeysNew cmdSearch = (CmdGetSearchKeysNew)cmd;
			searchKindList = cmdSearch.response.searchKindList;
		}
		return searchKindList;
	}

}
