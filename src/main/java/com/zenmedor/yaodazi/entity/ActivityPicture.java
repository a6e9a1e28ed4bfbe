/*
 * Carries a member id and a picture address between components as a Parcelable. It has no getters
 * or setters, so within the class the fields are assigned only by CREATOR when a parcel is read.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动图片类
 * 
 * 
 */
public class ActivityPicture implements Parcelable {
	/**
	 * 用户ID
	 */
	private int MemberId;
	/**
	 * 图片地址
	 */
	private String PictureUrl;

	public int describeContents() {
		return 0;
	}

	/**
	 * Int first, then string; CREATOR reads them back in this order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MemberId);
		dest.writeString(PictureUrl);
	}

	/**
	 * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
	 */
	public static final Parcelable.Creator<ActivityPicture> CREATOR = new Parcelable.Creator<ActivityPicture>() {
		// 实现从source中创建出类的实例的功能
		public ActivityPicture createFromParcel(Parcel source) {
			ActivityPicture mActivityPicture = new ActivityPicture();
			mActivityPicture.MemberId = source.readInt();
			mActivityPicture.PictureUrl = source.readString();
			return mActivityPicture;
		}

		// 创建指定长度的原始对象数组
		public ActivityPicture[] newArray(int size) {
			return new ActivityPicture[size];
		}

	};

}
