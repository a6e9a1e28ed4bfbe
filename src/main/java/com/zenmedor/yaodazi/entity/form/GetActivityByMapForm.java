/*
 * A write-only query form for activities near a map point. Distance starts at 3 unless setDistance
 * changes it.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 按地图位置获取附近活动表单（Distance 公里）
 */
public class GetActivityByMapForm {

	private double Lat;
	private double Lon;
	private int Distance = 3;

	public void setLat(double lat) {
		Lat = lat;
	}

	public void setLon(double lon) {
		Lon = lon;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

}

