/*
 * Holds a read-only address with two coordinate pairs, plain Lat/Lon and BaiduLat/BaiduLon, plus
 * the address text. It can be passed between Android components as a Parcelable.
 */
package com.zenmedor.yaodazi.entity.form;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会员的活跃活动地址
 */
public class ActiveAddress implements Parcelable {

	private double Lat;
	private double Lon;
	/**
	 * The Baidu pair is stored separately from Lat/Lon and is never derived from it here.
	 */
	private double BaiduLat;
	private double BaiduLon;
	private String Address;

	public double getLat() {
		return Lat;
	}

	public double getLon() {
		return Lon;
	}

	public double getBaiduLat() {
		return BaiduLat;
	}

	public double getBaiduLon() {
		return BaiduLon;
	}

	public String getAddress() {
		return Address;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(Lat);
		dest.writeDouble(Lon);
		dest.writeDouble(BaiduLat);
		dest.writeDouble(BaiduLon);
		dest.writeString(Address);
	}

	public static final Parcelable.Creator<ActiveAddress> CREATOR = new Parcelable.Creator<ActiveAddress>() {
		// Reads in writeToParcel's order: four doubles (Lat, Lon, BaiduLat, BaiduLon), then the
		// address string. Reordering either side would silently swap coordinates, because all four
		// values have the same type.
		public ActiveAddress createFromParcel(Parcel source) {
			ActiveAddress address = new ActiveAddress();
			address.Lat = source.readDouble();
			address.Lon = source.readDouble();
			address.BaiduLat = source.readDouble();
			address.BaiduLon = source.readDouble();
			address.Address = source.readString();
			return address;
		}

		public ActiveAddress[] newArray(int size) {
			return new ActiveAddress[size];
		}
	};
}
