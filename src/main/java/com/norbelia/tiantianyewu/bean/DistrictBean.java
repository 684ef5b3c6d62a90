/*
 * Leaf of the address tree under CityBean, holding only a district name.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class DistrictBean implements Serializable {

	private String district_name;

	public String getDistrict_name() {
		return district_name;
	}
}
