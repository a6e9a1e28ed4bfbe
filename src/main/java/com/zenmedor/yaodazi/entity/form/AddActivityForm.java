/*
 * Gathers the values used to create an activity in one mutable bean: creator, category, name,
 * description, dates, place, coordinates, limits, type, cover image and invitees. It does no
 * checking or conversion, so a getter returns exactly what its setter stored. Unset numbers read 0
 * and unset strings and the invitee list read null. The cover image is the exception, because it
 * starts with a default file name.
 */
package com.zenmedor.yaodazi.entity.form;

import com.zenmedor.yaodazi.entity.Linker;

import java.util.ArrayList;

// 创建一个聚会邀请
public class AddActivityForm {
	private int Creator;
	private int CategoryId;
	private String ActivityName;
	private String DetailDescription;
	/**
	 * Begin and end times are kept as raw strings; nothing here parses them or checks that the end
	 * comes after the begin.
	 */
	private String BeginDate;
	private String EndDate;
	private String PositionName;
	/**
	 * Two coordinate pairs are held side by side, Lat/Lon and BaiduLat/BaiduLon; setting one pair
	 * never updates the other.
	 */
	private double Lat;
	private double Lon;
	private String CreatorContact;
	private String City;
	/**
	 * MaxJoinerQty and AvgConsume accept any value, including zero or negatives; no limit is
	 * enforced here.
	 */
	private int MaxJoinerQty;
	private float AvgConsume;
	private int Type;
	private String LogoImage = "pics_bg.png";// 活动封面
	/**
	 * Null until setInviteUsers is called; no empty list is created here.
	 */
	private ArrayList<Linker> InviteUsers;
	private double BaiduLat;
	private double BaiduLon;
    
	private String InviterName;
	private String FromCity;
	public int getCreator() {
		return Creator;
	}

	public void setCreator(int creator) {
		Creator = creator;
	}

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public String getActivityName() {
		return ActivityName;
	}

	public void setActivityName(String activityName) {
		ActivityName = activityName;
	}

	public String getDetailDescription() {
		return DetailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		DetailDescription = detailDescription;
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

	public String getPositionName() {
		return PositionName;
	}

	public void setPositionName(String positionName) {
		PositionName = positionName;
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

	public String getCreatorContact() {
		return CreatorContact;
	}

	public void setCreatorContact(String creatorContact) {
		CreatorContact = creatorContact;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public int getMaxJoinerQty() {
		return MaxJoinerQty;
	}

	public void setMaxJoinerQty(int maxJoinerQty) {
		MaxJoinerQty = maxJoinerQty;
	}

	public float getAvgConsume() {
		return AvgConsume;
	}

	public void setAvgConsume(float avgConsume) {
		AvgConsume = avgConsume;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getLogoImage() {
		return LogoImage;
	}

	public void setLogoImage(String logoImage) {
		LogoImage = logoImage;
	}

	/**
	 * Returns the same list object that was stored, so changes made through it also show up in
	 * this form.
	 */
	public ArrayList<Linker> getInviteUsers() {
		return InviteUsers;
	}

	/**
	 * Stores the caller's list reference as is, without copying it.
	 */
	public void setInviteUsers(ArrayList<Linker> inviteUsers) {
		InviteUsers = inviteUsers;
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

	public String getInviterName() {
		return InviterName;
	}

	public void setInviterName(String inviterName) {
		InviterName = inviterName;
	}

	public String getFromCity() {
		return FromCity;
	}

	public void setFromCity(String fromCity) {
		FromCity = fromCity;
	}
	
	

}
