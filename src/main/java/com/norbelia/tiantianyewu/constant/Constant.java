/*
 * Holds app-wide static values: the server base address that HttpUtil.getUrl puts before every
 * request path, a slot for the current ShopUser, three notification key names, and the integer
 * request codes that HttpUtil.getRequestUrl turns into server paths.
 */
package com.norbelia.tiantianyewu.constant;

import com.norbelia.tiantianyewu.bean.ShopUser;

/**
 * BASE_URI and mCurrentUser are not final, so any code can reassign them, and later requests or
 * readers see the new value; mCurrentUser is null until assigned. The request codes serve as
 * switch keys in HttpUtil, so each value must stay distinct, and ADD_MY_BUSINESS and
 * RELEVANCE_STORE both lead to the same path.
 */
public class Constant {

	// 基础URL
	public static String BASE_URI = "http://www.backend.example:80";
  
	// 当前登录对象
	public static ShopUser mCurrentUser = null ;
	
	// 表示是否有通知
	public static final String IS_NOTIFICATION_ENABLE = "is_notification_enable";
	
	// 表示通知是否响铃
	public static final String IS_NOTIFICATION_SOUND_ENABLE = "is_notification_sound_enable";
	
	// 表示通知是否震动
	public static final String IS_NOTIFICATION_VIBRATION_ENABLE = "is_notification_vibration_enable";
	
	// ////////////////---------------请求码------------------//////////////////
	/** 登录 **/
	public static final int LOGIN = 501;
	
	/** 请求验证码 **/
	public static final int GET_CODE = 502;

	/** 输入验证码 **/
	public static final int CHECK_CODE = 503;

	/** 商铺统计 **/
	public static final int CHECK_IN_ONE_MONTH = 600;

	/** 商铺绑定 **/
	public static final int GOODS_BUSINESS = 601;

	/** 审核商铺 **/
	public static final int CHECK_BUSINESS = 602;

	/** 未审核商铺 **/
	public static final int UNCHECK_BUSINESS = 603;

	/** 添加商铺 **/
	public static final int ADD_BUSINESS = 604;

	/** 商铺信息 **/
	public static final int INFO_BUSINESS = 605;

	/** 我的绩效 **/
	public static final int MY_PERFORMANCE = 606;

	/** 添加自己的商铺 **/
	public static final int ADD_MY_BUSINESS = 607;
	
	/** 来自陌生号码处的消息 **/
	public static final int MESS_FROM_UNFAMILIAR = 608;
	
	/** 改变送货员信息 **/
	public static final int RESET_INFO = 609;
	
	/** 地址获取 **/
	public static final int GET_ADDRESS = 999;
	
	/** 获取用户信息 **/
	public static final int GET_USER_INFO = 1001;

	/** 获取消息列表 **/
	public static final int GET_MESSAGE_LIST = 1002;
	
	/** 删除对应ID的消息 **/
	public static final int DELETE_MESSAGE = 1003;
	
	/** 设置某条消息为已读 **/
	public static final int SET_READ_FLAG_FOR_MESSAGE = 1004;
	
	/** get非接手单 **/
	public static final int NON_TAKEOVER_ORDERS = 1005;
	
	/** get退货单 **/
	public static final int RETURN_ORDERS = 1006;
	
	/**  完成订单 **/
	public static final int FINISH_ORDERS = 1007;
	
	/**  checkversionupdate **/
	public static final int CHECK_VERSION_UPDATE = 1010;
	
	/**  resetloginpassword **/
	public static final int RESET_LOGIN_PASSWED = 1011;
	
	/**  relevancestore **/
	public static final int RELEVANCE_STORE = 1012;
	
	/**  发送极光推送idname **/
	public static final int JPUSH_ID = 666;
	
}
