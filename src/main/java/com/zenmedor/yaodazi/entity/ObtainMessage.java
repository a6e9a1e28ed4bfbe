/*
 * Plain holder for one member id, with a getter and setter and no other behaviour.
 */
package com.zenmedor.yaodazi.entity;

/**
 * 获取离线消息(或申请加好友信息)请求体
 */
public class ObtainMessage {

	private int MemberId;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

}
