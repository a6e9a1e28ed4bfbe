/*
 * Holds one activity photo record (image URL, creation time string, member id and user name) and
 * lets it cross Android component boundaries as a Parcelable. writeToParcel flattens the four
 * fields in a fixed sequence, and CREATOR rebuilds a new instance by reading them back in that
 * same sequence, so the two must always change together.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动照片类
 * 
 * 
 */
public class ActivityPhoto implements Parcelable {
	/**
	 * 图片URL
	 */
	private String ImageUrl;
	/**
	 * 创建时间
	 */
	private String CreateTime;
	/**
	 * 用户ID
	 */
	private int MemberId;
	
	private String UserName;

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}
	
	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes string, string, int, string. createFromParcel reads in this exact order, and
	 * reordering only one side would shift every later value into the wrong field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ImageUrl);
		dest.writeString(CreateTime);
		dest.writeInt(MemberId);
		dest.writeString(UserName);
	}
	

	/**
	 * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
	 */
	public static final Parcelable.Creator<ActivityPhoto> CREATOR = new Parcelable.Creator<ActivityPhoto>() {
		// 实现从source中创建出类的实例的功能
		public ActivityPhoto createFromParcel(Parcel source) {
			ActivityPhoto mActivityPhoto = new ActivityPhoto();
			mActivityPhoto.ImageUrl = source.readString();
			mActivityPhoto.CreateTime = source.readString();
			mActivityPhoto.MemberId = source.readInt();
			mActivityPhoto.UserName = source.readString();
			return mActivityPhoto;
		}

		// 创建指定长度的原始对象数组
		public ActivityPhoto[] newArray(int size) {
			return new ActivityPhoto[size];
		}

	};

}
