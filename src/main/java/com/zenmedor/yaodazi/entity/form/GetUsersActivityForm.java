/*
 * Holds a member id and a DataType int; DataType accepts any int, and both fields read 0 when
 * unset.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetUsersActivityForm {
	private int MemberId;
	private int DataType;

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public int getDataType() {
		return DataType;
	}

	public void setDataType(int dataType) {
		DataType = dataType;
	}

}
