/*
 * Base for paged list fragments: initRefreshView binds the adapter and the pull-to-refresh
 * listeners and loads page one, refreshData sends the request, and subclasses route its result to
 * doSuccess or doFailure. pageNum and actionType are shared by the listeners and the handlers, so
 * each result is handled according to the last action started.
 */
package com.norbelia.tiantianyewu.fragment;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ab.fragment.LazyFragment;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.norbelia.tiantianyewu.http.HttpUtilProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseFragment extends LazyFragment {
	/** 刷新，请求第一页 */
	public static final int STATE_REFRESH = 0;
	/** 加载更多，请求后面几页 */
	public static final int STATE_MORE = 1;
	/** 每页的数量，可自行设置 */
	private final int ONEPAGE_SIZE = 20;
	/** 适配器对应 */
	protected List mDataList = new ArrayList();
	/** 适配器 */
	private BaseAdapter mAdapter;
	/** 请求页数 */
	private int pageNum = 0;
	/** 请求状态 */
	private int actionType;

	private AbPullToRefreshView mAbPullToRefreshView;

	protected void initRefreshView(final int requestcode,
			final HashMap<String, String> map,
			final GetDataCallBack listener,
			AbPullToRefreshView abPullToRefreshView, AdapterView view,
			BaseAdapter adapter) {
		this.mAbPullToRefreshView = abPullToRefreshView;
		this.mAdapter = adapter;
		view.setAdapter(mAdapter);
		pageNum = 0;
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						actionType = STATE_REFRESH;
						// A header pull restarts from offset 0, while a footer pull keeps pageNum,
						// which doSuccess advanced after the last non-empty page.
						pageNum = 0;
						refreshData(requestcode, map, listener);
					}
				});
		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						actionType = STATE_MORE;
						refreshData(requestcode, map, listener);
					}
				});
		actionType = STATE_REFRESH;
		refreshData(requestcode, map, listener);
	}

	protected void refreshData(int requestcode, HashMap<String, String> map,
			GetDataCallBack listener) {
		// Writes into the caller's map, which the listeners reuse, so each call overwrites the
		// previous paging values; with a page size of 20 and pageNum 2, startIndex is 40.
		map.put("fetchRows", "" + ONEPAGE_SIZE);
		map.put("startIndex", "" + pageNum * ONEPAGE_SIZE);
		HttpUtilProxy.getInstance().sendRequest(requestcode, map, listener);
	}

	@SuppressWarnings("unchecked")
	protected void doSuccess(List list) {
		if (list != null && list.size() > 0) {
			// 刷新时，清空
			if (actionType == STATE_REFRESH) {
				// Reset here and then incremented below, so after a refresh pageNum is 1 and the
				// next footer load asks for startIndex 20.
				pageNum = 0;
				mDataList.clear();
			}
			// 向适配器添加数据
			mDataList.addAll(list);
			// 刷新适配器
			pageNum++;
			mAdapter.notifyDataSetChanged();
		} else {
			// pageNum only advances on a non-empty page, so an empty footer result leaves both it
			// and the existing rows untouched.
			if (actionType == STATE_MORE) {
				AbToastUtil.showToast(mContext, "没有更多数据了");
			} else if (actionType == STATE_REFRESH) {
				// 刷新为空时，清空
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				AbToastUtil.showToast(mContext, "没有数据");
			}
		}
		// Both finish calls run, whichever pull started the request.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	protected void doFailure(int code) {
		AbToastUtil.showToast(mContext, "网络连接失败");
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}
}
