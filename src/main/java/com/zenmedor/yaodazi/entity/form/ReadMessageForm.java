/*
 * Holds the id of one message as an int, which reads 0 until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class ReadMessageForm {
	private int MessageId;

	public int getMessageId() {
		return MessageId;
	}

	public void setMessageId(int messageId) {
		MessageId = messageId;
	}

}
