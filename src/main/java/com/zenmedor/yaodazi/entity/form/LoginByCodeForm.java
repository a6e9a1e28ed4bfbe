/*
 * Carries three strings, Mobile, Vericode and DeviceId, stored exactly as given with no trimming
 * or format check; each is null until set.
 */
package com.zenmedor.yaodazi.entity.form;

public class LoginByCodeForm {
	private String Mobile;
	private String Vericode;
	private String DeviceId;

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getVericode() {
		return Vericode;
	}

	public void setVericode(String vericode) {
		Vericode = vericode;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

}
