/*
 * Plain stand-in for the map SDK: one place of a search result.
 */
package com.baidu.mapapi;

public class MKPoiInfo {

	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
	public int ePoiType;
}
