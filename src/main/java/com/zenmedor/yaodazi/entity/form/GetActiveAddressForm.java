/*
 * Holds a single member id, which reads 0 until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetActiveAddressForm {
	private int MemberId;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

}
