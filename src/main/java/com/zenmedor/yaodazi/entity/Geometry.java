package com.zenmedor.yaodazi.entity;

/**
 * Wraps one LatAndLng location and implements neither Parcelable nor Serializable.
 */
public class Geometry {
	private LatAndLng location;

	/**
	 * @return the location
	 */
	public LatAndLng getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(LatAndLng location) {
		this.location = location;
	}

}
