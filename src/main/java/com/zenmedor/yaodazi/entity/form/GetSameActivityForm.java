/*
 * Holds two member ids, MyMemberId and OrtherMemberId, as separate ints; nothing stops both from
 * being the same value.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetSameActivityForm {
	private int MyMemberId;
	private int OrtherMemberId;

	public int getMyMemberId() {
		return MyMemberId;
	}

	public void setMyMemberId(int myMemberId) {
		MyMemberId = myMemberId;
	}

	public int getOrtherMemberId() {
		return OrtherMemberId;
	}

	public void setOrtherMemberId(int ortherMemberId) {
		OrtherMemberId = ortherMemberId;
	}

}
