/*
 * Plain stand-in for the map SDK: a reverse-geocode result.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {

	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
