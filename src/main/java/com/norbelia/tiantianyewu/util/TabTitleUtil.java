/*
 * Builds a row of text tabs above a ViewPager and slides an underline cursor under the selected
 * tab. The constructor finds the views, sizes the cursor to one tab's width, adds one TextView per
 * title and then attaches the page listener and the fragment adapter. Tapping a tab and swiping a
 * page both pass through ViewPager.setCurrentItem, so onPageSelected is where the tab colours are
 * reset, the chosen tab is highlighted and the cursor moves from mCurrIndex to the new page. The
 * titles array and the fragment list are expected to line up by index.
 */
package com.norbelia.tiantianyewu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个TitleTab
 */
public class TabTitleUtil {

	/**
	 * Left margin that centres the cursor bitmap inside the first tab's cell; it is set by
	 * initImageView.
	 */
	private int offset = 0;// 动画图片初始偏移量
	private int mBmpW;// 图片长度
	private int mCurrIndex = 0;// 当前页卡编号

	private Context mContext;
	private View mView;
	private String[] titles;

	private LinearLayout mTitLin;
	private ImageView cursor;// 动画图片
	private ViewPager mViewPager;// 页卡内容
	private List<TextView> mTabTitleViews;

	public TabTitleUtil(Context context, View view, String[] titles,
			List<Fragment> fragments) {
		mContext = context;
		this.titles = titles;
		mView = view;
		cursor = (ImageView) view.findViewById(R.id.cursor);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mTitLin = (LinearLayout) view.findViewById(R.id.linearLayout1);
		// This must run before the listener is created on the next lines, because the listener's
		// distance fields read offset and mBmpW when it is constructed.
		initImageView();
		initTabText();
		mViewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
		// With the limit equal to the tab count, every fragment page stays alive instead of being
		// destroyed when it goes offscreen.
		mViewPager.setOffscreenPageLimit(titles.length);
		mViewPager.setAdapter(new FragmentPagerAdapter(mContext, fragments));
		mViewPager.setCurrentItem(0);
	}

	/**
	 * 设置标题上的数量
	 * 
	 * @param index
	 * @param count
	 */
	public void setTitleCount(int index, int count) {
		// Rebuilds the label from the stored title, e.g. title "A" with count 3 shows "A(3)";
		// index must be a valid tab position.
		mTabTitleViews.get(index).setText(
				titles[index] + "(" + count + ")");
	}

	/**
	 * 初始化标题栏
	 */
	private void initTabText() {
		mTabTitleViews = new ArrayList<TextView>();
		TextView tab;
		for (int i = 0; i < titles.length; i++) {
			tab = new TextView(mContext);
			tab.setText(titles[i]);
			tab.setTextSize(16);
			if (i == 0) {
				tab.setTextColor(mContext.getResources().getColor(
						R.color.app_main_color));
			} else {
				tab.setTextColor(mContext.getResources().getColor(
						R.color.text_grey));
			}
			tab.setGravity(Gravity.CENTER);
			// FILL_PARENT with weight 1 gives each tab an equal share of the row width; the height
			// is 120 pixels.
			tab.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 120, 1));
			tab.setPadding(0, 10, 0, 3);
			mTitLin.addView(tab);
			mTabTitleViews.add(tab);
			// Each listener holds its own loop index, so a tap selects that tab's page.
			mTabTitleViews.get(i).setOnClickListener(
					new TabTitleOnClickListener(i));

		}
	}

	/**
	 * 设置当前显示页
	 * 
	 * @param index
	 */
	public void setCurrentItem(int index) {
		mViewPager.setCurrentItem(index);
		setTabTitleTextColor();
		// Setting the pager item also fires onPageSelected when the page changes, and that method
		// recolours the tabs too; the highlight here also covers a call for the page already
		// showing.
		mTabTitleViews.get(index).setTextColor(
				mContext.getResources().getColor(R.color.app_main_color));
	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		int count = titles.length;
		mBmpW = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.cursor_line).getWidth();
		DisplayMetrics dm = AbAppUtil.getDisplayMetrics(mContext);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// The cursor is one tab cell wide, e.g. 1080 px across 3 tabs gives 360 px.
		layoutParams.width = screenW / count;
		cursor.setLayoutParams(layoutParams);
		// Example: cells of 360 px and a 100 px bitmap give an offset of (360 - 100) / 2 = 130.
		offset = (screenW / count - mBmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 将动画图片平移到中间位置
		cursor.setImageMatrix(matrix);
	}

	/**
	 * 设置所有tab的颜色
	 */
	private void setTabTitleTextColor() {
		for (int i = 0; i < mTabTitleViews.size(); i++) {
			// Every tab goes to black here, and callers then highlight the selected one.
			mTabTitleViews.get(i).setTextColor(
					mContext.getResources().getColor(R.color.black));
		}
	}

	/**
	 * TabTitle监听事件
	 * 
	 */
	public class TabTitleOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TabTitleOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			// Changing the page fires onPageSelected, which also moves the cursor; this listener
			// only recolours the clicked view directly.
			mViewPager.setCurrentItem(index);
			setTabTitleTextColor();
			((TextView) v).setTextColor(mContext.getResources().getColor(
					R.color.app_main_color));

		}
	}

	/**
	 * ViewPager的监听
	 * 
	 */
	private class ViewPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * One tab step is offset * 2 + mBmpW, which equals the cell width up to integer rounding,
		 * e.g. 130 * 2 + 100 = 360.
		 */
		int one = offset * 2 + mBmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量
		int four = one * 4;// 页卡1 -> 页卡5 偏移量

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int index) {
			setTabTitleTextColor();
			mTabTitleViews.get(index).setTextColor(mContext
					.getResources().getColor(R.color.app_main_color));
			Animation animation = null;

			// Each case animates from the previous page's position to the new one as multiples of
			// one, e.g. going from page 3 to page 1 moves from three to one.
			switch (index) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				} else if (mCurrIndex == 4) {
					animation = new TranslateAnimation(four, 0, 0, 0);
				}
				break;
			case 1:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				} else if (mCurrIndex == 4) {
					animation = new TranslateAnimation(four, one, 0, 0);
				}
				break;
			case 2:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				} else if (mCurrIndex == 4) {
					animation = new TranslateAnimation(four, two, 0, 0);
				}
				break;
			case 3:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, three, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				} else if (mCurrIndex == 4) {
					animation = new TranslateAnimation(four, three, 0, 0);
				}
				break;
			case 4:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(0, four, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, four, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, four, 0, 0);
				} else if (mCurrIndex == 3) {
					animation = new TranslateAnimation(three, four, 0, 0);
				}
				break;
			}
			// The index is stored after the animation is chosen, so the next selection starts from
			// where this one ends.
			mCurrIndex = index;
			// TranslateAnimation does not move the view itself, so fill-after keeps the cursor
			// drawn at its end position, which is where the next animation's start value picks up.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
