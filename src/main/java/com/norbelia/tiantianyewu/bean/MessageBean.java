/*
 * One entry of a message list. The server fields have getters only. selected is a separate local
 * flag, the only field with a setter, toggled while the list is being edited.
 */
package com.norbelia.tiantianyewu.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private String id;

	private String title;

	private String content;

	/** 0 订单, 1 平台, 2 邀请 */
	private int type;

	/** yyyy-MM-dd HH:mm:ss */
	private String createTime;

	/** 1 已读 */
	private int isRead;

	/** 编辑时是否选中(本地) */
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Changing selected does not affect isRead or any other field.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
