/*
 * Holds the reply to sending a chat message: the server creation time and the image URL, both as
 * read-only strings.
 */
package com.zenmedor.yaodazi.entity;

/**
 * 发送聊天消息的结果：服务器时间与图片地址
 */
public class SendMsgResult {

	private String CreateTime;
	private String ImageUrl;

	public String getCreateTime() {
		return CreateTime;
	}

	public String getImageUrl() {
		return ImageUrl;
	}
}
