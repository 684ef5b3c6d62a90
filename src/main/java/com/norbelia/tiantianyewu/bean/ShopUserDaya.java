/*
 * Wraps a single ShopUser, null until setStore, alongside BaseData fields.
 */
package com.norbelia.tiantianyewu.bean;

public class ShopUserDaya extends BaseData{
	private ShopUser store ;

	public ShopUser getStore() {
		return store;
	}

	public void setStore(ShopUser store) {
		this.store = store;
	}
	
}
