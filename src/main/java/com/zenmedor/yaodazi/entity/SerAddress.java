package com.zenmedor.yaodazi.entity;

import java.io.Serializable;

import com.baidu.mapapi.GeoPoint;

/**
 * 地图上选中的地址：位置和地址文字。AddActivityMap's getAddress case reads it; nothing in the app
 * builds one (long presses go through AddActivityMap.searchAddrInfo instead).
 */
public class SerAddress implements Serializable {
	private static final long serialVersionUID = 1L;

	private GeoPoint geoPoint;
	private String address;

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public String getAddress() {
		return address;
	}
}
