/*
 * Top of the address tree: a province name and its CityBean list, read through getters only.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvinceBean implements Serializable {

	private String prov_name;

	private ArrayList<CityBean> citys;

	public String getProv_name() {
		return prov_name;
	}

	public ArrayList<CityBean> getCitys() {
		return citys;
	}
}
