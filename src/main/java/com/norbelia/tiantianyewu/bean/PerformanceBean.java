/*
 * Serializable holder for one set of performance figures: each field has a plain getter and setter
 * with no checks or derived values, so totalMoney is only what a caller stores and is never
 * computed from the other amounts.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class PerformanceBean implements Serializable{

	/**
	 * Unset fields keep the Java default of 0. Money amounts are double except pushMoney, which is
	 * a float, and divideRatio is an int, so it holds whole numbers only.
	 */
	private int state;
	
	private double deliverMoney ;

	private int deliverGoods ;

	private double returnMoney  ;

	private int returnGoods  ;

	private int governmentStores   ;

	private int newAddStores   ;

	private int divideRatio   ;

	private float pushMoney   ;
	
	private double totalMoney;
	

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getDeliverMoney() {
		return deliverMoney;
	}

	public void setDeliverMoney(double deliverMoney) {
		this.deliverMoney = deliverMoney;
	}

	public int getDeliverGoods() {
		return deliverGoods;
	}

	public void setDeliverGoods(int deliverGoods) {
		this.deliverGoods = deliverGoods;
	}

	public double getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(double returnMoney) {
		this.returnMoney = returnMoney;
	}

	public int getReturnGoods() {
		return returnGoods;
	}

	public void setReturnGoods(int returnGoods) {
		this.returnGoods = returnGoods;
	}

	public int getGovernmentStores() {
		return governmentStores;
	}

	public void setGovernmentStores(int governmentStores) {
		this.governmentStores = governmentStores;
	}

	public int getNewAddStores() {
		return newAddStores;
	}

	public void setNewAddStores(int newAddStores) {
		this.newAddStores = newAddStores;
	}

	public int getDivideRatio() {
		return divideRatio;
	}

	public void setDivideRatio(int divideRatio) {
		this.divideRatio = divideRatio;
	}

	public float getPushMoney() {
		return pushMoney;
	}

	public void setPushMoney(float pushMoney) {
		this.pushMoney = pushMoney;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
	
	
}
