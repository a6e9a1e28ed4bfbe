/*
 * A write-only registration form carrying a mobile number, a password and a user name. It has no
 * getters.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 注册表单
 */
public class RegisterForm {

	private String Mobile;
	private String PassWord;
	private String UserName;

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}

