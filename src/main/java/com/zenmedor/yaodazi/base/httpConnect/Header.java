/*
 * Plain holder for the platform, version and device id of a request header; it only offers
 * setters.
 */
package com.zenmedor.yaodazi.base.httpConnect;

/**
 * 服务请求头（平台、版本、设备号）
 */
public class Header {

	private String platform;
	private String version;
	private String deviceid;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

}

