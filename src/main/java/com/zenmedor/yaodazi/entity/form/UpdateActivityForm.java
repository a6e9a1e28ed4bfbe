/*
 * A form for editing an activity. It carries the activity id, two coordinate pairs (plain Lat/Lon
 * and BaiduLat/BaiduLon), a type code, begin and end dates, the creator's contact, a description,
 * a place name, a city and a logo image. ActivityId and LogoImage are write-only; every other
 * field has both a getter and a setter.
 */
package com.zenmedor.yaodazi.entity.form;

/**
 * 修改活动表单
 */
public class UpdateActivityForm {

	private int ActivityId;
	/**
	 * This pair is kept apart from Lat/Lon, so setting one pair leaves the other untouched.
	 */
	private double BaiduLat;
	private double BaiduLon;
	private double Lat;
	private double Lon;
	private int Type;
	/**
	 * Begin and end dates are held as strings; the form does no parsing, format check or ordering
	 * check between them.
	 */
	private String BeginDate;
	private String EndDate;
	private String CreatorContact;
	private String DetailDescription;
	private String PositionName;
	private String City;
	private String LogoImage;

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public double getBaiduLat() {
		return BaiduLat;
	}

	public void setBaiduLat(double baiduLat) {
		BaiduLat = baiduLat;
	}

	public double getBaiduLon() {
		return BaiduLon;
	}

	public void setBaiduLon(double baiduLon) {
		BaiduLon = baiduLon;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double lat) {
		Lat = lat;
	}

	public double getLon() {
		return Lon;
	}

	public void setLon(double lon) {
		Lon = lon;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getBeginDate() {
		return BeginDate;
	}

	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		EndDate = endDate;
	}

	public String getCreatorContact() {
		return CreatorContact;
	}

	public void setCreatorContact(String creatorContact) {
		CreatorContact = creatorContact;
	}

	public String getDetailDescription() {
		return DetailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		DetailDescription = detailDescription;
	}

	public String getPositionName() {
		return PositionName;
	}

	public void setPositionName(String positionName) {
		PositionName = positionName;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public void setLogoImage(String logoImage) {
		LogoImage = logoImage;
	}

}

