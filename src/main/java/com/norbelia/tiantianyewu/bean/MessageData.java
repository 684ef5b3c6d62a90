/*
 * Response carrying the inherited state and a list of MessageBean messages.
 */
package com.norbelia.tiantianyewu.bean;

import java.util.List;

public class MessageData extends BaseData {

	private List<MessageBean> msgs;

	public List<MessageBean> getMsgs() {
		return msgs;
	}
}
