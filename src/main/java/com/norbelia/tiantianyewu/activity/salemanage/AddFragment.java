/*
 * A fragment that lists stores for one of three queries, selected by the "type" argument. Type 0
 * is unaudited stores, type 1 is audited stores, and type 2 is stores added in the current month.
 * doCreateView reads the arguments and binds the adapter to list; lazyLoad then dispatches on
 * type. Each fetch shows a progress dialog and closes it on success or failure. On success it
 * replaces the contents of list and notifies the adapter. Row clicks open BusinessInfoActivity
 * only for type 1, and for type 2 only when hasDetail is true.
 */
package com.norbelia.tiantianyewu.activity.salemanage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ab.hongyang.CommonAdapter;
import com.ab.hongyang.ViewHolder;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.view.bannerimages.ImageDisplay;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.roundimageview.NBCircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.activity.business.BusinessInfoActivity;
import com.norbelia.tiantianyewu.bean.ShopListData;
import com.norbelia.tiantianyewu.bean.ShopUser;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.fragment.BaseFragment;
import com.norbelia.tiantianyewu.http.HttpUtil;
import com.norbelia.tiantianyewu.util.TitleChangeInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AddFragment extends BaseFragment {
    @ViewInject(R.id.listview)
    private ListView mListView;
    @ViewInject(R.id.mpulltorefreshview)
    private AbPullToRefreshView mAbPullToRefreshView;

    private View mView;

    private BaseAdapter mAdapter;

    private TitleChangeInterface mTitleChangeInterface;

    /**
     * Set from the arguments in doCreateView. Values 0, 1 and 2 choose the request in lazyLoad;
     * any other value loads nothing.
     */
    private int type;

    /**
     * Shared with the adapter and with the click handlers, which read it by position. It is
     * cleared and refilled, never replaced.
     */
    private ArrayList<ShopUser> list = new ArrayList<>();
    /**
     * Consulted only by getCheckInOneMonth. It stays false when the argument is absent, because
     * Bundle.getBoolean defaults to false.
     */
    private boolean hasDetail = false;


    @Override
    protected void lazyLoad() {
        // Relies on type having been read in doCreateView. Before that it is 0, which would pick
        // the unaudited query.
        switch (type) {
            case 0:
                getUnCheckData();
                break;
            case 1:
                getCheckData();
                break;
            case 2:
                getCheckInOneMonth();
                break;
            default:
                break;
        }
    }

    @Override
    protected View doCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_manage, container, false);
        ViewUtils.inject(this, mView);
        // The host activity must implement TitleChangeInterface, or this cast throws
        // ClassCastException.
        mTitleChangeInterface = (TitleChangeInterface) getActivity();
        // Requires non-null arguments. getInt returns 0 when "type" is missing, which selects the
        // unaudited query.
        type = getArguments().getInt("type");
        hasDetail = getArguments().getBoolean("hasDetail");
        mAbPullToRefreshView.setVisibility(View.VISIBLE);

        mAdapter = new CommonAdapter<ShopUser>(mContext, list, R.layout.business_add_item) {

            @Override
            public void convert(ViewHolder helper, ShopUser item) {
                NBCircleImageView img = helper.getView(R.id.icon);
                ImageDisplay.display(item.getDoorHeadPicture(), img);
                helper.setText(R.id.title, item.getName());
                helper.setText(R.id.content, item.getAddress());
            }
        };
        // Both pull gestures are turned off, so the refresh view only serves as a container and
        // each tab loads once per lazyLoad.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        return mView;
    }

    /**
     * 获取未审核商户信息
     */
    private void getUnCheckData() {
        showProgressDialog("请稍后……");
        // The request is sent with a null parameter map.
        HttpUtil.sendRequest(Constant.UNCHECK_BUSINESS, null, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);

                // The dialog is closed before parsing, so it goes away even when parsing throws.
                closeProgressDialog();
                // Any exception from parsing or a null store list is caught and shown as a
                // toast.
                try {
                    ShopListData data = JsonUtil.toObject(content, ShopListData.class);
                    list.clear();
                    list.addAll(data.getStores());
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AbToastUtil.showToast(mContext, "数据异常,请稍后重试");
                }
            }

            @Override
            public void failure() {
                super.failure();
                closeProgressDialog();
            }
        });
    }

    /**
     * 获取已审核商户信息
     */
    private void getCheckData() {
        showProgressDialog("请稍后……");
        HttpUtil.sendRequest(Constant.CHECK_BUSINESS, null, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                closeProgressDialog();
                try {
                    ShopListData data = JsonUtil.toObject(content, ShopListData.class);
                    list.clear();
                    list.addAll(data.getStores());
                    mAdapter.notifyDataSetChanged();
                    // The listener is set again on every successful load, replacing the previous
                    // one. Positions map into list.
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent infoIntent = new Intent(getContext(), BusinessInfoActivity.class);
                            infoIntent.putExtra("id", list.get(position).getId());
                            startActivity(infoIntent);
                        }
                    });
                } catch (Exception e) {
                    AbToastUtil.showToast(mContext, "数据异常,请稍后重试");
                }

            }

            @Override
            public void failure() {
                super.failure();
                closeProgressDialog();
            }
        });
    }

    /**
     * 获取一个月内已添加的业务数据
     */
    private void getCheckInOneMonth() {
        showProgressDialog("请稍后……");
        HashMap<String, String> map = new HashMap<>();
        // Pattern yyyy-MM yields year and month only. It uses the device's default time zone, so
        // the request covers the current calendar month as the device sees it.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Log.e("month", month);
        map.put("date", month);
        HttpUtil.sendRequest(Constant.CHECK_IN_ONE_MONTH, map, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                closeProgressDialog();
                Log.e("本月添加的商户", content);
                try {
                    ShopListData data = JsonUtil.toObject(content, ShopListData.class);
                    list.clear();
                    list.addAll(data.getStores());
                    mAdapter.notifyDataSetChanged();
                    // When hasDetail is false, no click listener is installed and rows in the
                    // monthly list cannot be tapped.
                    if (hasDetail) {
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent infoIntent = new Intent(getContext(), BusinessInfoActivity.class);
                                infoIntent.putExtra("id", list.get(position).getId());
                                startActivity(infoIntent);
                            }
                        });
                    }

                } catch (Exception e) {
                    AbToastUtil.showToast(mContext, "数据异常,请稍后重试");
                }
            }

            @Override
            public void failure() {
                super.failure();
                closeProgressDialog();
            }
        });
    }


}
