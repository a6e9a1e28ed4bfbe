/*
 * Holds one named part of a geocoded address together with its type tags; both fields are
 * read-only.
 */
package com.zenmedor.yaodazi.entity;

/**
 * 地理编码结果中的地址组成部分
 */
public class AddressComponent {

	private String long_name;
	private String[] types;

	public String getLong_name() {
		return long_name;
	}

	public String[] getTypes() {
		return types;
	}
}
