/*
 * Common response base: state is the result code, and callers treat 1 as success.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class BaseData implements Serializable {

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
