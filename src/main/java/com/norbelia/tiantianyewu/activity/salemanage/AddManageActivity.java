/*
 * Builds tabbed pages of AddFragment, with the layout chosen by the "from" extra. Each branch
 * fills a titles array and a fragments list of the same length. Each fragment gets a "type"
 * argument that selects its query, and sometimes "hasDetail". TabTitleUtil then pairs title i with
 * fragment i and selects the starting tab. Fragments report counts back through changeTitle, which
 * forwards them to TabTitleUtil.
 */
package com.norbelia.tiantianyewu.activity.salemanage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.util.TabTitleUtil;
import com.norbelia.tiantianyewu.util.TitleChangeInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 新开张
 */

public class AddManageActivity extends CommonActivity implements TitleChangeInterface {

    @ViewInject(R.id.coupon_layout)
    private LinearLayout totalView;
    @ViewInject(R.id.tab_title_layout)
    private LinearLayout mTabTitleLayout;
    @ViewInject(R.id.title_center)
    private TextView title;
    @ViewInject(R.id.red_line)
    private View mRedLine;
    private Context mContext;
    private TabTitleUtil mTabTitleUtil;

    @OnClick(R.id.title_btn_left)
    private void click(View v) {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manage);
        mContext = this;
        ViewUtils.inject(this);

        // A missing extra gives null, which falls to the last branch because each equals is called
        // on the literal.
        String from = getIntent().getStringExtra("from");

        String[] titles;
        List<Fragment> fragments = new ArrayList<>();

        // A single tab of audited stores (type 1). The tab strip and red line are hidden because
        // there is nothing to switch between.
        if ("service".equals(from)) {
            title.setText(R.string.service_business);
            mTabTitleLayout.setVisibility(View.GONE);
            mRedLine.setVisibility(View.GONE);
            titles = new String[]{getString(R.string.has_audit)};
            Fragment fragment = new AddFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        } else if ("BusinessList".equals(from)) {
            title.setText("商户列表");
            titles = new String[]{getString(R.string.wait_audit), getString(R.string.has_audit)};
            for (int i = 0; i < titles.length; i++) {
                Fragment fragment = new AddFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", i);
                if (i == 1) {
                    bundle.putBoolean("hasDetail", true);
                }
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        } else if ("SaleManage".equals(from)) {
            title.setText(R.string.new_add_business);
            titles = new String[]{getString(R.string.wait_audit), getString(R.string.has_audit)};
            for (int i = 0; i < titles.length; i++) {
                Fragment fragment = new AddFragment();
                Bundle bundle = new Bundle();
                if (i != 0) {
                    bundle.putInt("type", 2);
                } else {
                    bundle.putInt("type", i);
                }
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        } else {
            title.setText(R.string.new_add_business);
            titles = new String[]{getString(R.string.wait_audit), getString(R.string.has_audit)};
            for (int i = 0; i < titles.length; i++) {
                Fragment fragment = new AddFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", i);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        // titles and fragments have the same length in every branch, so index i pairs title i with
        // fragment i.
        mTabTitleUtil = new TabTitleUtil(mContext, totalView, titles, fragments);
        // This reads the same "from" key that was read as a String above. Bundle returns the
        // default 0 when the stored value is not an int, so in that case, or when the key is
        // absent, the first tab is selected.
        int type = getIntent().getIntExtra("from", 0);
        mTabTitleUtil.setCurrentItem(type);


    }

    @Override
    public void changeTitle(int position, int count) {
        mTabTitleUtil.setTitleCount(position, count);
    }
}
