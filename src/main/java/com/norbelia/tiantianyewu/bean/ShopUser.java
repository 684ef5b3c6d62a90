/*
 * A store account with licence details, door-head picture, binding state, coordinates and
 * telephone. telephone is the only field with a setter, so it alone can be changed through this
 * class once the object exists.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class ShopUser implements Serializable {

	private String id;

	/** 门店名称 */
	private String name;

	private String address;

	/** 负责人姓名 */
	private String principalName;

	/** 营业执照编号 */
	private String licenseNumber;

	/** 营业执照公司名称 */
	private String licenseCompany;

	/** 门头照地址 */
	private String doorHeadPicture;

	/** 1 等待确认, 2 已绑定 */
	private int state;

	/**
	 * lat and lng default to 0.0 until set, which cannot be told apart from a real zero
	 * coordinate.
	 */
	private double lat;

	private double lng;

	private String telephone;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getLicenseCompany() {
		return licenseCompany;
	}

	public String getDoorHeadPicture() {
		return doorHeadPicture;
	}

	public int getState() {
		return state;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
