/*
 * Pairs one member id with a single string of contact phone numbers; the string is stored unsplit
 * and unchecked.
 */
package com.zenmedor.yaodazi.entity.form;

public class AddLinkersForm {
	private int Memberid;// 会员id
	private String Mobiles;// 通讯录联系人电话

	public int getMemberid() {
		return Memberid;
	}

	public void setMemberid(int memberid) {
		Memberid = memberid;
	}

	public String getMobiles() {
		return Mobiles;
	}

	public void setMobiles(String mobiles) {
		Mobiles = mobiles;
	}

}
