/*
 * Shows one message handed over in the intent extra "bean" and asks the server to mark it read
 * each time the screen is created. Type 2 fills the layout with the icon, title and content, and
 * every other type fills the plain title and content layout. The read request's reply is not used,
 * so the list screen shows the new read state only when it reloads.
 */
package com.norbelia.tiantianyewu.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.view.bannerimages.ImageDisplay;
import com.ab.view.roundimageview.NBCircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.CommonActivity;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.MessageBean;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.util.HashMap;

public class MessageDetailActivity extends CommonActivity {

	@ViewInject(R.id.normal_message_title)
	private TextView normalMessageTitle;
	@ViewInject(R.id.normal_message_content)
	private TextView normalMessageContent;
	@ViewInject(R.id.add_message_layout)
	private RelativeLayout addMessageLayout;
	@ViewInject(R.id.normal_message_layout)
	private LinearLayout normalMessageLayout;
	@ViewInject(R.id.message_deliveryman_icon)
	private NBCircleImageView icon;
	@ViewInject(R.id.message_title)
	private TextView addTitle;
	@ViewInject(R.id.message_content)
	private TextView messageContent;
	@ViewInject(R.id.message_time)
	private TextView messageTime;
	@ViewInject(R.id.title_center)
	private TextView titleCenter;
	/**
	 * Set once in onCreate from the intent and read by read() for the id.
	 */
	private MessageBean mMessageBean;
	
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		mContext = this;
		ViewUtils.inject(this);
		// The caller must put a MessageBean under "bean"; every later line in onCreate reads this
		// object.
		mMessageBean = (MessageBean) getIntent().getSerializableExtra("bean");
		titleCenter.setText(mMessageBean.getTitle());
		// Only type 2 uses the add-message layout; the other layout is hidden so the two never
		// show together.
		if (mMessageBean.getType() == 2) {
			addMessageLayout.setVisibility(View.VISIBLE);
			normalMessageLayout.setVisibility(View.GONE);
			ImageDisplay.display("", icon);
			addTitle.setText(mMessageBean.getTitle());
			messageContent.setText(mMessageBean.getContent());
		} else {
			addMessageLayout.setVisibility(View.GONE);
			normalMessageLayout.setVisibility(View.VISIBLE);
			normalMessageTitle.setText(mMessageBean.getTitle());
			normalMessageContent.setText(mMessageBean.getContent());
		}
		// The request is sent on every onCreate, so a recreated activity sends it again.
		read();
		messageTime.setText(mMessageBean.getCreateTime());
	}

	/**
	 * The left title-bar button closes the screen and returns to the list, whose onResume reloads
	 * the messages.
	 */
	@OnClick(R.id.title_left)
	private void fin(View view) {
		finish();
	}
	
	private void read() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", mMessageBean.getId());
		// The success callback only calls super, so the server's answer is neither checked nor
		// shown.
		HttpUtil.sendRequest(Constant.SET_READ_FLAG_FOR_MESSAGE, map, new GetDataCallBack() {

			@Override
			public void success(String content) {
				super.success(content);
			}
			
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				AbToastUtil.showToast(mContext, "添加成功!");
				finish();
				break;
			case -13:
				AbToastUtil.showToast(mContext, "业务员不存在");
				break;
			case -190:
				AbToastUtil.showToast(mContext, "消息不存在");
				break;
			case -30000:
				AbToastUtil.showToast(mContext, "异常");
				break;
			case -32768:
				AbToastUtil.showToast(mContext, "数据逻辑错误");
				break;
			default:
				break;
			}
		}
	};

}
