/*
 * Holds one member id as an int; an unset id reads 0.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetNotReadMessageForm {
	private int MemberId;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

}
