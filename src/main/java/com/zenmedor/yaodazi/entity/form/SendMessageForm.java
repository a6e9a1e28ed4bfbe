/*
 * A form for sending one chat message. The activity and member ids are write-only, while the
 * content type, the text content and the image name can also be read back through getters.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 发送聊天消息表单（ContentType 0 文字，1 图片）
 */
public class SendMessageForm {

	private int ActivityId;
	private int MemberId;
	private int ContentType;
	private String Content;
	private String ImageName;

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public int getContentType() {
		return ContentType;
	}

	public void setContentType(int contentType) {
		ContentType = contentType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String imageName) {
		ImageName = imageName;
	}

}

