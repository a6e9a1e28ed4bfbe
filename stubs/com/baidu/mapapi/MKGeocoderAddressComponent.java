/*
 * Plain stand-in for the map SDK: the parts of an address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {

	public String province;
	public String city;
	public String district;
}
