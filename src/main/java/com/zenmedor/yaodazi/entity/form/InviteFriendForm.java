/*
 * Holds an activity id, a member id, an inviter name and a list of Linker invitees for an invite
 * request.
 */
package com.zenmedor.yaodazi.entity.form;

import com.zenmedor.yaodazi.entity.Linker;

import java.util.ArrayList;

public class InviteFriendForm {
	private int ActivityId;
	private int MemberId;
	private ArrayList<Linker> InviteUsers;
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}
	public int getMemberId() {
		return MemberId;
	}
	public void setMemberId(int memberId) {
		MemberId = memberId;
	}
	/**
	 * Returns the stored list itself, which is null until setInviteUsers runs.
	 */
	public ArrayList<Linker> getInviteUsers() {
		return InviteUsers;
	}
	/**
	 * Keeps the caller's list reference without copying it.
	 */
	public void setInviteUsers(ArrayList<Linker> inviteUsers) {
		InviteUsers = inviteUsers;
	}
	private String InviterName;
	public String getInviterName() {
		return InviterName;
	}
	public void setInviterName(String inviterName) {
		InviterName = inviterName;
	}
	
	

	

}
