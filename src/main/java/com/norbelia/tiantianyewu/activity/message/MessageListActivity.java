/*
 * Lists messages with pull-to-refresh paging and an edit mode for deleting several at once. On
 * each resume, init builds an adapter over the shared mDataList and hands the request, callback
 * and views to initRefreshView. Each page's messages go to doSuccess, and codes 0, 1 or 2 posted
 * to mHandler switch between the list and the empty layout. Edit mode is the flag isShowCheckBox:
 * the right title text enters it and then toggles all or none by clickCount parity, a row tap
 * flips one message, and cancel or the back key clear it. Delete sends the selected ids, removes
 * them locally on success and reloads from page 0.
 */
package com.norbelia.tiantianyewu.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.hongyang.CommonAdapter;
import com.ab.hongyang.ViewHolder;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.util.time.JudgeTime;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.bean.MessageBean;
import com.norbelia.tiantianyewu.bean.MessageData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageListActivity extends CommonActivity {

	@ViewInject(R.id.no_message_layout)
	private RelativeLayout noMessageLayout;
	@ViewInject(R.id.pull_refresh_view)
	private AbPullToRefreshView mPullToRefreshView;
	@ViewInject(R.id.message_listview)
	private ListView mListView;
	@ViewInject(R.id.title_center)
	private TextView mTitle;
	@ViewInject(R.id.title_right_text)
	private TextView mSelectTextView;
	@ViewInject(R.id.message_delete_btn)
	private Button deleteBtn;
	@ViewInject(R.id.delete_layout)
	private LinearLayout deleteLayout;
	@ViewInject(R.id.title_left)
	private ImageView backImg;
	@ViewInject(R.id.title_cancle)
	private TextView cancelText;
	/**
	 * Created again in every init and bound to mDataList, so the adapter and the list always share
	 * the same rows.
	 */
	private MessageListAdapter mAdapter;
	/**
	 * Read by the adapter's convert, so a change takes effect on the next notifyDataSetChanged.
	 */
	private boolean isShowCheckBox;
	/**
	 * Its parity picks the next right-text action in edit mode (even selects all, odd clears all);
	 * it is reset to 0 whenever edit mode ends.
	 */
	private int clickCount;
	private Context mContext;
	private int startIndex = 0;
	private int fetchRows = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		mContext = this;
		ViewUtils.inject(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed for every message code, so each outcome of a request ends the
			// "请稍后……" dialog.
			closeProgressDialog();
			switch (msg.what) {
			case 0:
				noMessageLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				noMessageLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;
			case 2:
				AbToastUtil.showToast(mContext, "网络异常,请稍后重试");
				noMessageLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@OnClick(R.id.title_left)
	private void fin(View view) {
		isShowCheckBox = false;
		finish();
	}

	/**
	 * Runs from onResume, so returning from the detail screen rebuilds the adapter and reloads,
	 * which picks up read flags set there.
	 */
	private void init() {
		mTitle.setText("信息中心");
		mSelectTextView.setVisibility(View.VISIBLE);
		mSelectTextView.setText("编辑");
		deleteBtn.setEnabled(false);
		deleteLayout.setVisibility(View.GONE);
		mAdapter = new MessageListAdapter(mContext, mDataList, R.layout.item_message_list);
		mListView.setAdapter(mAdapter);

		HashMap<String, String> map = new HashMap<String, String>();
		mListView.setVisibility(View.VISIBLE);
		showProgressDialog("请稍后……");
		initRefreshView(Constant.GET_MESSAGE_LIST, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
				MessageData data = JsonUtil.toObject(content, MessageData.class);
				if (data != null) {
					if (data.getMsgs() == null || data.getMsgs().size() == 0) {
						// An empty "more" page keeps the loaded rows; an empty reload leaves none.
						if (actionType != STATE_MORE) {
							mHandler.sendEmptyMessage(1);
						}
						doSuccess(data.getMsgs());
					} else {
						doSuccess(data.getMsgs());
						mHandler.sendEmptyMessage(0);
					}
				} else {
					// A reply that doesn't parse shows the empty layout and reports failure to the
					// refresh view via doFailure(0).
					mHandler.sendEmptyMessage(1);
					doFailure(0);
				}
			}

			@Override
			public void failure() {
				super.failure();
				// A network failure shows the empty layout and also toasts a retry message.
				mHandler.sendEmptyMessage(2);
				doFailure(0);
			}

		}, mPullToRefreshView, mListView, mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@OnClick(R.id.message_delete_btn)
	private void delete(View view) {
		// Builds a comma-joined id list, e.g. selected ids 3 and 8 give "3,8," and the trim below
		// makes "3,8".
		String ids = "";
		Iterator<MessageBean> iterator = mDataList.iterator();
		while (iterator.hasNext()) {
			MessageBean messageBean = iterator.next();
			if (messageBean.isSelected()) {
				ids += messageBean.getId() +",";
			}
		}
		// Needs at least one selected row, which holds while the delete button is enabled; with
		// none, ids is empty and substring(0, -1) throws.
		ids = ids.substring(0, ids.length() -1);
		final HashMap<String, String> map = new HashMap<String, String>();
		// The map is final because the reload below reuses it, so that request also carries
		// "msgids".
		map.put("msgids", ids);
		showProgressDialog("请稍后……");
		HttpUtil.sendRequest(Constant.DELETE_MESSAGE, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
				BaseData data = JsonUtil.toObject(content, BaseData.class);
				// Only state 1 counts as deleted; any other parsed state, or a reply that doesn't
				// parse, just closes the dialog without a toast.
				if (data != null && data.getState() == 1) {
					Iterator<MessageBean> iterator = mDataList.iterator();
					while (iterator.hasNext()) {
						MessageBean messageBean = iterator.next();
						if (messageBean.isSelected()) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException while walking mDataList.
							iterator.remove();
						}
					}
					// Reload from the first page so the list shows what is left on the server.
					actionType = STATE_REFRESH;
					pageNum = 0;
					refreshData(Constant.GET_MESSAGE_LIST, map, new GetDataCallBack() {

						@Override
						public void success(String content) {
							super.success(content);
							MessageData data = JsonUtil.toObject(content, MessageData.class);
							if (data != null) {
								if (data.getMsgs() == null || data.getMsgs().size() == 0) {
									// An empty reload only shows the empty layout and does not
									// pass anything to doSuccess.
									mHandler.sendEmptyMessage(1);
								} else {
									doSuccess(data.getMsgs());
									mHandler.sendEmptyMessage(0);
								}
							} else {
								mHandler.sendEmptyMessage(1);
								doFailure(0);
							}
						}
						
					});
					// cancel ignores its argument, so a throwaway View is enough; it leaves edit
					// mode right after the reload is sent, before the reply.
					cancel(new View(mContext));
				} else {
					closeProgressDialog();
				}
			}

			@Override
			public void failure() {
				super.failure();
				closeProgressDialog();
				AbToastUtil.showToast(mContext, "删除失败,请稍后重试");
			}
			
		});
	}

	@OnItemClick(R.id.message_listview)
	private void listClick(AdapterView<?> parent, View view, int position, long id) {
		MessageBean bean = (MessageBean) mDataList.get(position);
		// In edit mode a tap flips one row and recounts every row, e.g. 2 of 5 selected shows
		// "已选择2条消息" and enables delete; zero disables it.
		if (isShowCheckBox) {
			boolean selected = bean.isSelected();
			bean.setSelected(!selected);
		
			int count = 0;
			for (MessageBean messageBean : (List<MessageBean>) mDataList) {
				if (messageBean.isSelected()) {
					count++;
				}
			}
			mTitle.setText("已选择"+ count + "条消息");
			if (count == 0) {
				deleteBtn.setEnabled(false);
			} else {
				deleteBtn.setEnabled(true);
			}
			mAdapter.notifyDataSetChanged();
			return;
		}
		// Outside edit mode the tapped bean goes to MessageDetailActivity under "bean", the key it
		// reads in onCreate.
		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否按了返回键，并且是编辑状态
		if (isShowCheckBox && keyCode == KeyEvent.KEYCODE_BACK) {
			// Back in edit mode leaves edit mode instead of closing the screen; it resets like
			// cancel, but the right text becomes "选择" rather than "编辑".
			isShowCheckBox = false;
			for (MessageBean messageBean : (List<MessageBean>) mDataList) {
				messageBean.setSelected(false);
			}
			deleteLayout.setVisibility(View.GONE);
			clickCount = 0;
			cancelText.setVisibility(View.GONE);
			backImg.setVisibility(View.VISIBLE);
			mSelectTextView.setText("选择");
			mTitle.setText("消息中心");
			mAdapter.notifyDataSetChanged();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also called after a successful delete so the screen leaves edit mode with nothing selected.
	 */
	@OnClick(R.id.title_cancle)
	private void cancel(View view) {
		isShowCheckBox = false;
		cancelText.setVisibility(View.GONE);
		backImg.setVisibility(View.VISIBLE);
		clickCount = 0;
		for (MessageBean messageBean : (List<MessageBean>) mDataList) {
			messageBean.setSelected(false);
		}
		mSelectTextView.setText("编辑");
		mTitle.setText("消息中心");
		deleteLayout.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.title_right_text)
	private void select(View view) {
		// With no rows edit mode cannot be entered, so the delete layout never shows over an empty
		// list.
		if (mDataList == null || mDataList.size() == 0) {
			return;
		}
		deleteLayout.setVisibility(View.VISIBLE);
		// The first tap only enters edit mode with nothing selected; later taps alternate, e.g.
		// with 7 rows clickCount 0 selects all and shows "已选择7项", then 1 clears all and disables
		// delete.
		if (!isShowCheckBox) {
			isShowCheckBox = true;
			cancelText.setVisibility(View.VISIBLE);
			backImg.setVisibility(View.GONE);
			mSelectTextView.setText("全选");
			mTitle.setText("已选择0项");
			deleteBtn.setEnabled(false);
		} else {
			if (clickCount%2 == 0) {
				mSelectTextView.setText("全不选");
				for (MessageBean messageBean : (List<MessageBean>) mDataList) {
					messageBean.setSelected(true);
				}
				clickCount++;
				int count = 0;
				for (MessageBean messageBean : (List<MessageBean>) mDataList) {
					if (messageBean.isSelected()) {
						count++;
					}
				}
				mTitle.setText("已选择" + count + "项");
				if (count == 0) {
					deleteBtn.setEnabled(false);
				} else {
					deleteBtn.setEnabled(true);
				}
			} else if (clickCount%2 == 1) {
				mSelectTextView.setText("全选");
				for (MessageBean messageBean : (List<MessageBean>) mDataList) {
					messageBean.setSelected(false);
				}
				clickCount++;
				int count = 0;
				for (MessageBean messageBean : (List<MessageBean>) mDataList) {
					if (messageBean.isSelected()) {
						count++;
					}
				}
				mTitle.setText("已选择" + count + "项");
				if (count == 0) {
					deleteBtn.setEnabled(false);
				} else {
					deleteBtn.setEnabled(true);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * convert runs for each visible row; it reads the activity's isShowCheckBox and each bean's
	 * selected flag, so the rows follow edit-mode changes after notifyDataSetChanged.
	 */
	private class MessageListAdapter extends CommonAdapter<MessageBean> {

		public MessageListAdapter(Context context, List<MessageBean> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, MessageBean item) {
			CheckBox checkBox = helper.getView(R.id.checkbox);
			ImageView dotView = helper.getView(R.id.red_dot);
			// The red dot is hidden only when isRead is 1; any other value marks the row unread.
			dotView.setVisibility(item.getIsRead() == 1 ? View.GONE : View.VISIBLE);
			checkBox.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);
			helper.setImageResource(R.id.message_icon, getMessageIcon(item));
			helper.setText(R.id.message_title, item.getTitle());
			helper.setText(R.id.message_content, item.getContent());
			String time = JudgeTime.getWords(item.getCreateTime());
			helper.setText(R.id.message_time, time);
			checkBox.setChecked(item.isSelected());
		}

		/**
		 * Types 1 and 2 get their own icons; any other type keeps the default drawable.
		 */
		private int getMessageIcon(MessageBean bean) {
			int res = R.drawable.xiaoxi_dingdan;
			switch (bean.getType()) {
			case 1:
				res = R.drawable.xiaoxi_pingtai;
				break;
			case 2:
				res = R.drawable.xiaoxi_yaoqing;
				break;
			default:
				break;
			}
			return res;
		}
	}
	
}
