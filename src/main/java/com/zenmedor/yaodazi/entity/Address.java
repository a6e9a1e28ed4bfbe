/*
 * Holds one geocoding result: its formatted address text and the list of components that make it
 * up. Both fields are read-only.
 */
package com.zenmedor.yaodazi.entity;

import java.util.ArrayList;

/**
 * 地理编码结果中的一个地址
 */
public class Address {

	private ArrayList<AddressComponent> address_components;
	private String formatted_address;

	public ArrayList<AddressComponent> getAddress_components() {
		return address_components;
	}

	public String getFormatted_address() {
		return formatted_address;
	}
}
