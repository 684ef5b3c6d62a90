/*
 * Response carrying the inherited state plus a province list that nests cities and districts.
 */
package com.norbelia.tiantianyewu.bean;

import java.util.ArrayList;

public class AddressBean extends BaseData {

	private ArrayList<ProvinceBean> provinces;

	public ArrayList<ProvinceBean> getProvinces() {
		return provinces;
	}
}
