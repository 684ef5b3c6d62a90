/*
 * One city with its district list, nested under ProvinceBean; only getters are defined.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CityBean implements Serializable {

	private String city_name;

	private ArrayList<DistrictBean> districts;

	public String getCity_name() {
		return city_name;
	}

	public ArrayList<DistrictBean> getDistricts() {
		return districts;
	}
}
