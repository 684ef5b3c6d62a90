/*
 * Base activity holding the shared paging logic for pull-to-refresh lists. A subclass calls
 * initRefreshView once with a request code, a parameter map, its own callback, the pull view, the
 * list view and its adapter. A pull on the header reloads from page 0, and a pull on the footer
 * asks for the next page; both go through refreshData. The subclass's callback must pass results
 * to doSuccess or report errors to doFailure, which update mDataList and pageNum and end the pull
 * animation. Those two use fields set in initRefreshView, so it must run first.
 */
package com.norbelia.tiantianyewu;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ab.activity.AbActivity;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.norbelia.tiantianyewu.http.HttpUtilProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonActivity extends AbActivity {
    public static final int STATE_REFRESH = 0;
    public static final int STATE_MORE = 1;
    private final int ONEPAGE_SIZE = 20;
    protected Context mContext;

    /**
     * Either STATE_REFRESH or STATE_MORE. It is set before each request and read in doSuccess to
     * decide between replacing and appending.
     */
    protected int actionType;

    protected List mDataList = new ArrayList();

    /**
     * Number of pages loaded since the last reload. It is advanced only when a page brings rows.
     */
    protected int pageNum = 0;

    private BaseAdapter mAdapter;
    private AbPullToRefreshView mAbPullToRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void initRefreshView(final int requestcode, final HashMap<String, String> map,
            final GetDataCallBack listener, AbPullToRefreshView abPullToRefreshView,
            AdapterView view, BaseAdapter adapter) {

        mAbPullToRefreshView = abPullToRefreshView;
        mAdapter = adapter;
        view.setAdapter(mAdapter);
        pageNum = 0;

        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                actionType = STATE_REFRESH;
                pageNum = 0;
                refreshData(requestcode, map, listener);
            }
        });

        mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                actionType = STATE_MORE;
                refreshData(requestcode, map, listener);
            }
        });
        // The first load counts as a refresh, so its rows replace anything already in mDataList.
        actionType = STATE_REFRESH;

        refreshData(requestcode, map, listener);
    }

    /**
     * Writes paging keys into the caller's map, overwriting the previous values on each call. For
     * example, after two loaded pages pageNum is 2, so a footer pull asks for startIndex 40 and
     * fetchRows 20.
     */
    protected void refreshData(int requestcode, HashMap<String, String> map, GetDataCallBack lister) {
        map.put("fetchRows", String.valueOf(ONEPAGE_SIZE));
        map.put("startIndex", pageNum * ONEPAGE_SIZE + "");
        HttpUtilProxy.getInstance().sendRequest(requestcode, map, lister);
    }

    /**
     * On a refresh with rows, the list is cleared and pageNum ends at 1. An empty page on a footer
     * load only shows a toast and leaves pageNum as it was, so the next pull asks for the same
     * offset.
     */
    protected void doSuccess(List list) {
        if (null != list && list.size() > 0) {
            if (actionType == STATE_REFRESH) {
                pageNum = 0;
                mDataList.clear();
            }

            mDataList.addAll(list);
            pageNum++;
            mAdapter.notifyDataSetChanged();
        } else {
            if (actionType == STATE_MORE) {
                AbToastUtil.showToast(mContext, "没有更多数据了");
            } else if (actionType == STATE_REFRESH) {
                // An empty reload leaves no rows from before.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                AbToastUtil.showToast(mContext, "没有数据");
            }
        }

        // Both finish calls run whichever pull started the request, so neither animation is left
        // spinning.
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
    }

    /**
     * Only shows a toast and ends both animations; mDataList and pageNum are left unchanged, so a
     * retry asks for the same page.
     */
    protected void doFailure(int requestcode) {
        AbToastUtil.showToast(mContext, "网络连接失败");
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
    }

}
