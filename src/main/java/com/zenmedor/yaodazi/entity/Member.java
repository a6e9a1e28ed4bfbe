/*
 * Holds a member record (id, mobile, user name, portrait) that can be passed between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order: the int id first, then the three strings.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员实体
 */
public class Member implements Parcelable {

	private int Id;
	private String Mobile;
	private String UserName;
	private String Portrait;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPortrait() {
		return Portrait;
	}

	public void setPortrait(String portrait) {
		Portrait = portrait;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format that createFromParcel reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeString(Mobile);
		dest.writeString(UserName);
		dest.writeString(Portrait);
	}

	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		// Reads the fields back in exactly the order writeToParcel wrote them. A field added to
		// one side must be added to the other at the same position, or every later string shifts.
		public Member createFromParcel(Parcel source) {
			Member member = new Member();
			member.Id = source.readInt();
			member.Mobile = source.readString();
			member.UserName = source.readString();
			member.Portrait = source.readString();
			return member;
		}

		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
