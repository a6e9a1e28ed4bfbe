/*
 * Records an invitation from one member id to another, together with a mobile number, and
 * implements Parcelable so it can be handed between components. writeToParcel and CREATOR share
 * the order FromMember, ToMember, Mobile.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请器类
 * 
 * 
 */
public class Inviter implements Parcelable {
	/**
	 * 邀请者会员ID
	 */
	private int FromMember;
	/**
	 * 邀请对象会员ID
	 */
	private int ToMember;
	/**
	 * 手机号码
	 */
	private String Mobile;

	public int getFromMember() {
		return FromMember;
	}

	public void setFromMember(int fromMember) {
		FromMember = fromMember;
	}

	public int getToMember() {
		return ToMember;
	}

	public void setToMember(int toMember) {
		ToMember = toMember;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The two ints come first and look the same in the parcel. Swapping their order on only one
	 * side would silently exchange the sender and the recipient without any error.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(FromMember);
		dest.writeInt(ToMember);
		dest.writeString(Mobile);
	}

	/**
	 * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
	 */
	public static final Parcelable.Creator<Inviter> CREATOR = new Parcelable.Creator<Inviter>() {
		// 实现从source中创建出类的实例的功能
		public Inviter createFromParcel(Parcel source) {
			Inviter mInviter = new Inviter();
			mInviter.FromMember = source.readInt();
			mInviter.ToMember = source.readInt();
			mInviter.Mobile = source.readString();
			return mInviter;
		}

		// 创建指定长度的原始对象数组
		public Inviter[] newArray(int size) {
			return new Inviter[size];
		}

	};

}
