/*
 * Holds login credentials, a mobile number and a password, as plain strings with both getters and
 * setters.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 登录表单
 */
public class LoginForm {

	private String Mobile;
	private String PassWord;

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}

}

