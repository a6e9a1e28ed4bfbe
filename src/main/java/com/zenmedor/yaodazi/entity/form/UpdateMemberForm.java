/*
 * A write-only form that names a member by id and carries a new user name and portrait. It exposes
 * no getters.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 修改会员昵称与头像表单
 */
public class UpdateMemberForm {

	private int MemberId;
	private String UserName;
	private String Portrait;

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPortrait(String portrait) {
		Portrait = portrait;
	}

}

