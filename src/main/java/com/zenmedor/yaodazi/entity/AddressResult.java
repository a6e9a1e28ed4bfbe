/*
 * Holds a top-level geocoding reply: a status string and the list of matched addresses, both
 * read-only.
 */
package com.zenmedor.yaodazi.entity;

import java.util.ArrayList;

/**
 * 地理编码结果
 */
public class AddressResult {

	private String status;
	private ArrayList<Address> results;

	public String getStatus() {
		return status;
	}

	public ArrayList<Address> getResults() {
		return results;
	}
}
