/*
 * Loads a paged list through network commands and accumulates the items in records. Subclasses
 * build the command for a page and extract the total page count and the page's items from the
 * response. request refuses overlapping or out-of-range calls, then sends page 0 through the
 * cache-first CachePagerHandler and later pages through PagerHandler. Both handlers post their
 * result processing to the main thread, where records, totalPage and currentPage change and the
 * listeners are told. Once per process, the first page-0 catalog command is tagged "loading_cache"
 * when the network is up; a live page-0 request then follows the cached data or a failed cache
 * read.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telmerex.imusic.net.handler.CachePriorHandler;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetCatalog;
import com.telmerex.globalLibrary.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页器
 *
 */
@SuppressLint("HandlerLeak")
public abstract class Paginator {
	public static final String TAG = "Paginator";
	/**
	 * Static, so it is shared by every Paginator. It turns false on the first page-0 CmdGetCatalog
	 * even when no network is present and the tag is not set.
	 */
	private static boolean isOnce = true;
	public List<Object> records;
	public Object reqObj;
	public int pageSize = 20;
	public int currentPage = 0;
	public int totalPage = 0;
	protected boolean isLoading;
	private List<OnLoadPageListener> onLoadPageListeners = new ArrayList<OnLoadPageListener>();
	public Context context;
	private Handler uiHandler;

	/**
	 * A null list is replaced by an empty one, and a pageSize of zero or less becomes 10, which
	 * replaces the field default of 20.
	 */
	public Paginator(Context context, List<Object> records, int pageSize) {
		if (records == null) {
			records = new ArrayList<Object>();
		}
		if (pageSize <= 0) {
			pageSize = 10;
		}

		this.context = context;
		this.records = records;
		this.pageSize = pageSize;
		// Every handler below posts through this main-looper Handler, so records and the listeners
		// are touched only on the main thread.
		uiHandler = new Handler(context.getMainLooper());
	}

	public void resetPaginator() {
		this.currentPage = 0;
		this.totalPage = 0;
		if (records != null) {
			records.clear();
		}
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 得到下一页
	 */
	public void requestNextPage() {
		request(currentPage + 1);
	}

	/**
	 * 获取前一页
	 */
	public void requestPreviousPage() {
		request(currentPage - 1);
	}

	/**
	 * 获取指定页
	 */
	public void request(int page) {
		if (isLoading) {
			return;
		}
		// A totalPage of 0 means the count is still unknown, so no upper bound applies. With
		// totalPage=5, page 5 is rejected and page 4 is sent.
		if (totalPage > 0 && page > totalPage - 1) {
			Log.w(TAG,
			        "all data has fetched,the request page more than the total page,the request will be abandoned");
			return;
		}
		// When the command object is null, isLoading is cleared again so later requests are not
		// blocked.
		isLoading = true;
		// Negative pages become 0, so requestPreviousPage on the first page reloads page 0.
		if (page < 0)
			page = 0;

		// Listeners hear of the start before the command is built, so they are told even when the
		// command turns out to be null.
		notifyOnPageStartRequest();

		reqObj = getCmdObject(page);
		if (reqObj == null) {
			Log.e(TAG, "can't send request for page data, the request cmd object is null", new NullPointerException());
			isLoading = false;
		} else {
			if (page == 0) {
				if (isOnce) {
					if (reqObj instanceof CmdGetCatalog) {
						isOnce = false;
						if (NetworkUtil.isNetworkConnectivity(context))
							((CmdGetCatalog) reqObj).request.tag = "loading_cache";
					}
				}
				NetworkManager.getInstance().connector(context, reqObj, new CachePagerHandler(context, page));
			} else {
				NetworkManager.getInstance().connector(context, reqObj, new PagerHandler(context, page));
			}
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public boolean isFirstPage() {
		return currentPage == 0;
	}

	public boolean isLastPage() {
		// Stays false while totalPage is unknown. For example, totalPage=3 and currentPage=2 give
		// true.
		return totalPage > 0 && currentPage + 1 >= totalPage;
	}

	protected abstract Object getCmdObject(int requsetPage);

	protected abstract int getTotalPage(Object responseObj);

	protected abstract List<?> getResponseList(Object responseObj);

	protected void onError(int errorCode, String errorMsg) {
		Log.d(TAG, "获取分页数据失败,errorCode:" + errorCode + " errorMsg:" + errorMsg);
	}

	public void addOnLoadPageListener(OnLoadPageListener listener) {
		// Registering the same listener twice has no effect.
		if (!onLoadPageListeners.contains(listener)) {
			onLoadPageListeners.add(listener);
		}
	}

	protected void notifyLoadPageFinished(Object responseObj,
	        List<?> curPageData) {
		// Runs inside the handlers' main-thread runnables, so listeners are called directly and
		// isLoading is cleared on the main thread.
		isLoading = false;
		for (OnLoadPageListener listener : onLoadPageListeners) {
			listener.loadOnPageFinished(responseObj, records, curPageData);
		}
	}

	protected void notifyLoadPageError(final Object responseObj,
	        final String errCode, final String errorMsg) {
		// Each listener call is posted again, so error callbacks run one main-thread message after
		// isLoading is cleared.
		isLoading = false;
		for (final OnLoadPageListener listener : onLoadPageListeners) {
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.loadOnPageError(responseObj, errCode, errorMsg);
					}
				});
			}
		}
	}

	protected void notifyOnPageStartRequest() {
		for (final OnLoadPageListener listener : onLoadPageListeners) {
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onPageStartRequest();
					}
				});
			}
		}
	}

	/**
	 * 分页加载完成的事件通知
	 * 
	 */
	public interface OnLoadPageListener {
		void loadOnPageFinished(Object responseObj, List<Object> allDatas,
		        List<?> curPageData);

		void loadOnPageError(Object respopnsObj, String errCode, String errMsg);

		void onPageStartRequest();
	}

	public class PagerHandler extends QuietHandler {
		private int requsetPage = 0;

		public PagerHandler(Context context, int requsetPage) {
			super(context);
			this.requsetPage = requsetPage;
		}

		@Override
		protected void networkEnd(final Object cmdObj) {
			Log.d("NetworkHandler", "<<< end get page data");
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						totalPage = getTotalPage(cmdObj);
						List<?> responseList = getResponseList(cmdObj);
						// A page of 0 or less replaces the accumulated records; any later page
						// appends to them. currentPage advances only when parsing succeeds.
						if (requsetPage <= 0) {
							records.clear();
						}
						for (Object o : responseList) {
							records.add(o);
						}
						currentPage = requsetPage;
						notifyLoadPageFinished(cmdObj, responseList);
					} catch (Exception e) {
						e.printStackTrace();
						// A parsing failure is reported with an empty error code and the exception
						// message.
						notifyLoadPageError(cmdObj, "", e.getMessage());
					}

				}
			});
		}

		@Override
		public void networkError(final Object cmdObj, final String resCode,
		        final String resInfo) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						notifyLoadPageError(cmdObj, resCode, resInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	public class CachePagerHandler extends CachePriorHandler {
		private int requsetPage = 0;

		public CachePagerHandler(Context context, int requsetPage) {
			super(context);
			this.requsetPage = requsetPage;
		}

		@Override
		protected void didFetchedData(final Object cmdObj, boolean isFromCache) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						totalPage = getTotalPage(cmdObj);
						List<?> responseList = getResponseList(cmdObj);
						// request creates this handler only for page 0, so cached or live
						// first-page data always replaces the records.
						if (requsetPage <= 0) {
							currentPage = 0;
							records.clear();
						}
						records.addAll(responseList);
						notifyLoadPageFinished(cmdObj, responseList);
					} catch (Exception e) {
						e.printStackTrace();
						notifyLoadPageError(cmdObj, "", e.getMessage());
					}
				}
			});

			// After cached data for the tagged catalog command, a live page-0 request is sent 1500
			// ms later on the current thread's looper. Because isOnce is already false, that
			// request is not tagged and does not schedule another. If a load is still running at
			// that moment, request returns without sending.
			if (cmdObj instanceof CmdGetCatalog) {
				if ("loading_cache".equals(((CmdGetCatalog) cmdObj).request.tag)) {
					if (NetworkUtil.isNetworkConnectivity(context)) {
						new Handler(Looper.myLooper()) {
							@Override
							public void handleMessage(Message msg) {
								request(0);
								super.handleMessage(msg);
							}

						}.sendEmptyMessageDelayed(0, 1500);
					}
				}
			}
		}

		@Override
		public void didNetworkError(final Object cmdObj, final String resCode,
				final String resInfo) {
			// A failed cache read for the tagged command is not reported while the network is up;
			// the live request replaces it.
			if (cmdObj instanceof CmdGetCatalog) {
				if ("loading_cache".equals(((CmdGetCatalog) cmdObj).request.tag)) {
					if (NetworkUtil.isNetworkConnectivity(context)) {
						// A failed cache read falls straight through to a live request, with no
						// error shown. isLoading is cleared first so that the request is sent.
						isLoading = false;
						request(0);
						return;
					}
				}
			}
			// All other failures reach listeners through notifyLoadPageError, which also clears
			// isLoading.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						notifyLoadPageError(cmdObj, resCode, resInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
