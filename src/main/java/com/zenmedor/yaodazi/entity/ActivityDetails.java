/*
 * Holds one activity's full detail record and lets it travel between Android components as a
 * Parcelable. The record runs from its texts, dates, counts and membership flags, through its
 * location in two coordinate pairs, to its participants, pictures, inviters and an optional
 * decoded logo bitmap. Plain getters and setters expose each field; writeToParcel flattens the
 * fields into a Parcel, and CREATOR rebuilds a new instance by reading them back. A Parcel carries
 * no field names, so the two sequences must stay in exactly the same order with matching types,
 * and a new field goes into both at the same position.
 */
package com.zenmedor.yaodazi.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActivityDetails implements Parcelable{

	/**
	 * The order in which fields are declared here is not the parcel order; writeToParcel decides
	 * that.
	 */
	private int ActivityId;
    private String ActivityName;
    private String DetailDescription;
    private String BeginDate;
    private String BeginWeek;
    private String EndDate;
    private String PositionName;
    private String CreatorName;
    private String CreatorContact;
    private int FavoriteQty;
    private int JoinnerQty;
    /**
     * JoinnerQty and JoinerQty are two distinct fields, each with its own accessors and parcel
     * slot; setting one does not change the other.
     */
    private int JoinerQty;
    private int Role;
    private int IsJoin;
    private int IsFav;
    private String LogoImage;
    /**
     * Users, Pictures and MyInviters may be null: Parcel.writeList records a null list and
     * readArrayList returns null for it, so null survives the round trip.
     */
    private ArrayList<ActivityUser> Users;
    private ArrayList<ActivityPicture> Pictures;
    private double Lat;
    private double Lon;
    /**
     * A second coordinate pair kept alongside Lat and Lon; both pairs are copied independently,
     * and nothing here converts between them.
     */
    private double BaiduLat;
    private double BaiduLon;
    private int IsTimeOut;
    private int CategoryId;
    /**
     * Decoded logo image, kept apart from the LogoImage string; it is parcelled with
     * writeParcelable, and null is allowed.
     */
    private Bitmap logoImageBitmap;
    private int JoinStatus;
    private int Type;
    private int Status;
    private ArrayList<Inviter> MyInviters;
    private int ActivityType;
    
    private String City;
    
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		this.ActivityId = activityId;
	}
	public String getActivityName() {
		return ActivityName;
	}
	public void setActivityName(String activityName) {
		this.ActivityName = activityName;
	}
	public String getDetailDescription() {
		return DetailDescription;
	}
	public void setDetailDescription(String detailDescription) {
		this.DetailDescription = detailDescription;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		this.BeginDate = beginDate;
	}
	public String getBeginWeek() {
		return BeginWeek;
	}
	public void setBeginWeek(String beginWeek) {
		this.BeginWeek = beginWeek;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		this.EndDate = endDate;
	}
	public String getPositionName() {
		return PositionName;
	}
	public void setPositionName(String positionName) {
		this.PositionName = positionName;
	}
	public String getCreatorName() {
		return CreatorName;
	}
	public void setCreatorName(String creatorName) {
		this.CreatorName = creatorName;
	}
	public String getCreatorContact() {
		return CreatorContact;
	}
	public void setCreatorContact(String creatorContact) {
		this.CreatorContact = creatorContact;
	}
	public int getFavoriteQty() {
		return FavoriteQty;
	}
	public void setFavoriteQty(int favoriteQty) {
		this.FavoriteQty = favoriteQty;
	}
	public int getJoinnerQty() {
		return JoinnerQty;
	}
	public void setJoinnerQty(int joinnerQty) {
		this.JoinnerQty = joinnerQty;
	}
	public int getJoinerQty() {
		return JoinerQty;
	}
	public void setJoinerQty(int joinerQty) {
		this.JoinerQty = joinerQty;
	}
	public int getRole() {
		return Role;
	}
	public void setRole(int role) {
		this.Role = role;
	}
	public int getIsJoin() {
		return IsJoin;
	}
	public void setIsJoin(int isJoin) {
		this.IsJoin = isJoin;
	}
	public int getIsFav() {
		return IsFav;
	}
	public void setIsFav(int isFav) {
		this.IsFav = isFav;
	}
	public String getLogoImage() {
		return LogoImage;
	}
	public void setLogoImage(String logoImage) {
		this.LogoImage = logoImage;
	}
	public ArrayList<ActivityUser> getUsers() {
		return Users;
	}
	public void setUsers(ArrayList<ActivityUser> users) {
		this.Users = users;
	}
	public ArrayList<ActivityPicture> getPictures() {
		return Pictures;
	}
	public void setPictures(ArrayList<ActivityPicture> pictures) {
		this.Pictures = pictures;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		this.Lat = lat;
	}
	public double getLon() {
		return Lon;
	}
	public void setLon(double lon) {
		this.Lon = lon;
	}
	public Bitmap getLogoImageBitmap() {
		return logoImageBitmap;
	}
	public void setLogoImageBitmap(Bitmap logoImageBitmap) {
		this.logoImageBitmap = logoImageBitmap;
	}
	public int getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(int categoryId) {
		this.CategoryId = categoryId;
	}
	public int getIsTimeOut() {
		return IsTimeOut;
	}
	public void setIsTimeOut(int isTimeOut) {
		this.IsTimeOut = isTimeOut;
	}
	public double getBaiduLat() {
		return BaiduLat;
	}
	public void setBaiduLat(double baiduLat) {
		this.BaiduLat = baiduLat;
	}
	public double getBaiduLon() {
		return BaiduLon;
	}
	public void setBaiduLon(double baiduLon) {
		this.BaiduLon = baiduLon;
	}
	public int getJoinStatus() {
		return JoinStatus;
	}
	public void setJoinStatus(int joinStatus) {
		JoinStatus = joinStatus;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public ArrayList<Inviter> getMyInviters() {
		return MyInviters;
	}
	public void setMyInviters(ArrayList<Inviter> myInviters) {
		MyInviters = myInviters;
	}
	public int getActivityType() {
		return ActivityType;
	}
	public void setActivityType(int activityType) {
		ActivityType = activityType;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order: the ints and strings up to LogoImage, the two lists, four coordinates, the
		// bitmap, the remaining ints, MyInviters, ActivityType and City. createFromParcel must
		// read in this same order.
		dest.writeInt(ActivityId);
        dest.writeString(ActivityName);
        dest.writeString(DetailDescription);
        dest.writeString(BeginDate);
        dest.writeString(BeginWeek);
        dest.writeString(EndDate);
        dest.writeString(PositionName);
        dest.writeString(CreatorName);
        dest.writeString(CreatorContact);
        dest.writeInt(FavoriteQty);
        dest.writeInt(JoinnerQty);
        dest.writeInt(JoinerQty);
        dest.writeInt(Role);
        dest.writeInt(IsJoin);
        dest.writeInt(IsFav);
        dest.writeString(LogoImage);
        // writeList passes each element to Parcel.writeValue, so ActivityUser, ActivityPicture and
        // Inviter elements must be of a kind Parcel can write.
        dest.writeList(Users);
        dest.writeList(Pictures);
        dest.writeDouble(Lat);
        dest.writeDouble(Lon);
        dest.writeDouble(BaiduLat);
        dest.writeDouble(BaiduLon);
        // The bitmap sits between BaiduLon and IsTimeOut in the parcel, not where it is declared
        // among the fields.
        dest.writeParcelable(logoImageBitmap, flags);
        dest.writeInt(IsTimeOut);
        dest.writeInt(CategoryId);
        dest.writeInt(JoinStatus);
        dest.writeInt(Type);
        dest.writeInt(Status);
        dest.writeList(MyInviters);
        dest.writeInt(ActivityType);
        dest.writeString(City);
	}
	
	/**
	 * Android finds this factory through the public static field named CREATOR, so the name must
	 * not change.
	 */
	public static final Creator<ActivityDetails> CREATOR = new Parcelable.Creator<ActivityDetails>() {      

        @Override
        public ActivityDetails createFromParcel(Parcel source) {
            // A fresh instance is filled by direct field access, bypassing the setters.
            ActivityDetails activityDetails = new ActivityDetails();
            activityDetails.ActivityId=source.readInt();
            activityDetails.ActivityName=source.readString();
            activityDetails.DetailDescription=source.readString();
            activityDetails.BeginDate=source.readString();
            activityDetails.BeginWeek=source.readString();
            activityDetails.EndDate=source.readString();
            activityDetails.PositionName=source.readString();
            activityDetails.CreatorName=source.readString();
            activityDetails.CreatorContact=source.readString();
            activityDetails.FavoriteQty=source.readInt();
            activityDetails.JoinnerQty=source.readInt();
            activityDetails.JoinerQty=source.readInt();
            activityDetails.Role=source.readInt();
            activityDetails.IsJoin=source.readInt();
            activityDetails.IsFav=source.readInt();
            activityDetails.LogoImage=source.readString();
            // readArrayList needs a class loader that can load the element class, so the loader of
            // each element type is passed.
            activityDetails.Users=source.readArrayList(ActivityUser.class.getClassLoader());
            activityDetails.Pictures=source.readArrayList(ActivityPicture.class.getClassLoader());
            activityDetails.Lat=source.readDouble();
            activityDetails.Lon=source.readDouble();
            activityDetails.BaiduLat=source.readDouble();
            activityDetails.BaiduLon=source.readDouble();
            // readParcelable returns null when null was written, which leaves the bitmap unset.
            activityDetails.logoImageBitmap=source.readParcelable(Bitmap.class.getClassLoader());
            activityDetails.IsTimeOut=source.readInt();
            activityDetails.CategoryId=source.readInt();
            activityDetails.JoinStatus=source.readInt();
            activityDetails.Type = source.readInt();
            activityDetails.Status = source.readInt();
            activityDetails.MyInviters=source.readArrayList(Inviter.class.getClassLoader());
            activityDetails.ActivityType=source.readInt();
            // City is the last value written and read; a new field is appended after it in both
            // methods.
            activityDetails.City=source.readString();
            return activityDetails;
        }

        @Override
        public ActivityDetails[] newArray(int size) {
            return null;
        }
    };
}
