/*
 * OrderBean plus its own return state code; getState reads this subclass field.
 */
package com.norbelia.tiantianyewu.bean;

public class ReturnOrderBean extends OrderBean {

	/** 1 等待业务员标价, 2 等待商户确认退货价, 3 已退款 */
	private int state;

	public int getState() {
		return state;
	}
}
