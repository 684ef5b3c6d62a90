/*
 * Holds a list of ReturnOrderBean entries alongside whatever BaseData carries; orders stays null
 * until setOrders is called.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;
import java.util.List;

public class ReturnOrdersData extends BaseData implements Serializable{
	private List<ReturnOrderBean> orders ;

	public List<ReturnOrderBean> getOrders() {
		return orders;
	}

	public void setOrders(List<ReturnOrderBean> orders) {
		this.orders = orders;
	}
	
	
}
