/*
 * Order list response: the inherited state, the orders, and totals for goods count and money held
 * as given, not computed from the list here.
 */
package com.norbelia.tiantianyewu.bean;

import java.util.List;

public class OrderData extends BaseData {

	private List<OrderBean> orders;

	private int totalGoodCount;

	private double totalMoney;

	public List<OrderBean> getOrders() {
		return orders;
	}

	public int getTotalGoodCount() {
		return totalGoodCount;
	}

	public double getTotalMoney() {
		return totalMoney;
	}
}
