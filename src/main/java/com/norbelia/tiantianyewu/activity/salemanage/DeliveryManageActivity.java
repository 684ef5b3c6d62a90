/*
 * A paged list of completed delivery orders or returns, with totals shown above the list. onCreate
 * picks the labels from the "type" extra and wires the pull-to-refresh listeners, which move
 * startIndex. It builds the adapter over mDataList, which is inherited from CommonActivity, and
 * loads the first page. getData sends startIndex and fetchRows through initRefreshView and passes
 * each parsed page to doSuccess. It then turns load-more on or off depending on whether a full
 * page came back.
 */
package com.norbelia.tiantianyewu.activity.salemanage;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.hongyang.CommonAdapter;
import com.ab.hongyang.ViewHolder;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.JsonUtil;
import com.ab.view.bannerimages.ImageDisplay;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.roundimageview.NBCircleImageView;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.OrderBean;
import com.norbelia.tiantianyewu.bean.OrderData;
import com.norbelia.tiantianyewu.constant.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 配送管理
 * <p>
 * Shows deliveries or returns. A "type" extra of 1 shows returns; any other value shows
 * delivery labels.
 */

public class DeliveryManageActivity extends CommonActivity {
    @ViewInject(R.id.title_center)
    private TextView mTitleText;
    @ViewInject(R.id.mpulltorefreshview)
    private AbPullToRefreshView mAbPullToRefreshView;
    @ViewInject(R.id.finish_delivery)
    private TextView mDeliveryText;
    @ViewInject(R.id.finish_delivery_value)
    private TextView mDeliveryValueText;
    @ViewInject(R.id.for_payment)
    private TextView mPayText;
    @ViewInject(R.id.for_payment_value)
    private TextView mPayValueText;
    @ViewInject(R.id.listview)
    private ListView mListView;

    private BaseAdapter mAdapter;
    /**
     * Taken from the "type" extra, default 0. It drives both the labels and the request code in
     * getData.
     */
    private int type;
    /**
     * Offset of the first row to request. Header refresh resets it to 0 and footer load adds
     * fetchRows.
     */
    private int startIndex = 0;
    /**
     * Page size, also used as the last-page threshold in getData.
     */
    private int fetchRows = 20;

    @OnClick(R.id.title_btn_left)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_manage_delivery);
        ViewUtils.inject(this);
        type = getIntent().getIntExtra("type", 0);
        // Only type 1 rewrites the title, pay and delivery labels; otherwise the title becomes the
        // delivery string and the other two keep their layout text.
        if (type == 1) {
            mTitleText.setText(R.string.returned_goods);
            mPayText.setText(R.string.refund);
            mDeliveryText.setText(R.string.finish_returned_goods);
        } else {
            mTitleText.setText(R.string.delivery);
        }
        mAbPullToRefreshView.setVisibility(View.VISIBLE);
        mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                // The page step is fetchRows (20). For example, the third page requests
                // startIndex 40. The index is advanced before the request is sent.
                startIndex += fetchRows;
                getData();
                mAbPullToRefreshView.onFooterLoadFinish();

            }
        });
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Restarting from offset 0 reloads the first page.
                startIndex = 0;
                getData();
                mAbPullToRefreshView.onHeaderRefreshFinish();

            }
        });

        // Must be built before the getData call below, because getData passes mAdapter to
        // initRefreshView.
        mAdapter = new CommonAdapter<OrderBean>(mContext, mDataList, R.layout.item_manage_delivery) {
            @Override
            public void convert(ViewHolder helper, OrderBean item) {
                NBCircleImageView icon = helper.getView(R.id.icon);
                ImageDisplay.display(item.getDoorHeadPicture(), icon);
                helper.setText(R.id.shop_name, item.getName());
                helper.setText(R.id.address, item.getAddress());
                helper.setText(R.id.order_num, getString(R.string.order_num) + item.getOrderid());
                // For example, typeCount 2 and goodCount 15 give 2, the "zhong" string, 15, then
                // the "jian" string.
                helper.setText(R.id.goods_count, item.getTypeCount() + getString(R.string.zhong)
                        + item.getGoodCount() + getString(R.string.jian));
                String price;
                // Uses the same type test as the title, so returns show the returned-money prefix
                // and all others show the paid prefix.
                if (type == 1) {
                    price = getString(R.string.has_return) + item.getTotalMoney();
                } else {
                    price = getString(R.string.has_pay) + item.getTotalMoney();
                }
                helper.setText(R.id.goods_price, price);
            }
        };
        // The first load uses startIndex 0.
        getData();

    }

    private void getData() {
        // Only type 0 selects finished orders; any other value, including 1, requests return
        // orders.
        int code = Constant.RETURN_ORDERS;
        HashMap<String, String> map = new HashMap<>();
        if (type == 0) {
            code = Constant.FINISH_ORDERS;
        }
        // Parameters are sent as strings, such as "0" and "20" for the first page.
        map.put("startIndex", startIndex + "");
        map.put("fetchRows", fetchRows + "");
        showProgressDialog("请稍后……");
        initRefreshView(code, map, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                closeProgressDialog();
                OrderData data = JsonUtil.toObject(content, OrderData.class);
                // A state other than 1 only closes the dialog; the totals, rows and load-more
                // setting stay as they were.
                if (data.getState() == 1) {
                    List<OrderBean> list = new ArrayList<>();
                    // The totals come from the response's own fields, not from summing the rows of
                    // this page.
                    mDeliveryValueText.setText(data.getTotalGoodCount() + getString(R.string.jian));
                    mPayValueText.setText(getString(R.string.rmb) + data.getTotalMoney());
                    // A null order list is treated as an empty page, so doSuccess receives an
                    // empty list and load-more is turned off.
                    if (data.getOrders() != null) {
                        list.addAll(data.getOrders());
                    }
                    doSuccess(list);

                    // Fewer than fetchRows rows is taken as the last page.
                    if (list.size() < fetchRows) {
                        mAbPullToRefreshView.setLoadMoreEnable(false);
                    } else {
                        mAbPullToRefreshView.setLoadMoreEnable(true);
                    }
                }
            }

            @Override
            public void failure() {
                super.failure();
                closeProgressDialog();
            }
        }, mAbPullToRefreshView, mListView, mAdapter);

    }
}
