/*
 * Holds one member id as an int, which reads 0 until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class PushMessageForm {
	private int MemberId;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

}
