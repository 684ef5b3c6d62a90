/*
 * Carries a ShopUser list on top of BaseData; the list starts empty rather than null.
 */
package com.norbelia.tiantianyewu.bean;

import java.util.ArrayList;

public class ShopListData extends BaseData {
  private ArrayList<ShopUser> stores = new ArrayList<>();

public ArrayList<ShopUser> getStores() {
	return stores;
}

public void setStores(ArrayList<ShopUser> stores) {
	this.stores = stores;
}
  
 
}
