package com.norbelia.tiantianyewu.util;

/**
 * 变更标题的文字信息(业务数量...)
 * 
 */
public interface TitleChangeInterface {

	/**
	 * 变更标题的文字信息
	 * 
	 * @param position
	 * @param count
	 */
	public void changeTitle(int position, int count);
}
