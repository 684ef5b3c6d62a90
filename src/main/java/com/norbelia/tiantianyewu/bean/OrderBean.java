/*
 * One order in a list, with its store name, address, door-head picture, kind and piece counts, and
 * total amount. ReturnOrderBean extends it with a return state, and the class defines getters
 * only.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	private String id;

	/** 订单号 */
	private String orderid;

	/** 门店名称 */
	private String name;

	private String address;

	private String doorHeadPicture;

	/** 商品种数 */
	private int typeCount;

	/** 商品件数 */
	private int goodCount;

	private double totalMoney;

	public String getId() {
		return id;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDoorHeadPicture() {
		return doorHeadPicture;
	}

	public int getTypeCount() {
		return typeCount;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public double getTotalMoney() {
		return totalMoney;
	}
}
