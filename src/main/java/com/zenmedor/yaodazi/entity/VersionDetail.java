/*
 * Plain Serializable holder for an app version record: an id, a version string, an int must-update
 * flag, a creation time string and an APK download address, each with a getter and setter.
 */
package com.zenmedor.yaodazi.entity;

import java.io.Serializable;

/**
 * 版本详情类
 * 
 * 
 */
public class VersionDetail implements Serializable {
	/**
	 * The fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes. Changing it makes Java serialization reject older streams with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 版本ID
	 */
	private int Id;
	/**
	 * 版本号
	 */
	private String Version;
	/**
	 * 是否强制升级
	 */
	private int MustUpdate;
	/**
	 * 创建(升级)时间
	 */
	private String CreateTime;
	/**
	 * 版本升级APK下载地址
	 */
	private String DownloadUrl_Apk;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public int getMustUpdate() {
		return MustUpdate;
	}

	public void setMustUpdate(int mustUpdate) {
		MustUpdate = mustUpdate;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getDownloadUrl_Apk() {
		return DownloadUrl_Apk;
	}

	public void setDownloadUrl_Apk(String downloadUrl_Apk) {
		DownloadUrl_Apk = downloadUrl_Apk;
	}

}
