/*
 * Plain stand-in for the map SDK: the places found by MKSearch.poiSearchInCity.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private ArrayList<MKPoiInfo> allPoi;

	MKPoiResult(ArrayList<MKPoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return allPoi;
	}
}
