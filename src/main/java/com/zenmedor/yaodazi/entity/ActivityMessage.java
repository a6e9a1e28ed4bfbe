/*
 * Holds one activity message: its id, the activity and the sending and receiving users it refers
 * to, a type, text content, a read flag, a creation time and three status values held as strings.
 * It implements Parcelable, writing the fields in declaration order and rebuilding them in CREATOR
 * by reading them back in that same order, so the two sequences must stay aligned field for field.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动消息实体
 */
public class ActivityMessage implements Parcelable{
	
	private int Id;
	private int ActivityId;
	private int FromUser;
	private int Touser;
	private int MessageType;
	private String MessageContent;
	private int IsRead;
	private String CreateTime;
	/**
	 * IsJoin, IsTimeOut and ActivityStatus are Strings here, whereas ActivityDetails holds IsJoin
	 * and IsTimeOut as ints; the values are carried as given and not converted.
	 */
	private String IsJoin;
	private String IsTimeOut;
	private String ActivityStatus;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		this.Id = id;
	}
	public int getActivityId() {
		return ActivityId;
	}
	public void setActivityId(int activityId) {
		this.ActivityId = activityId;
	}
	public int getFromUser() {
		return FromUser;
	}
	public void setFromUser(int fromUser) {
		this.FromUser = fromUser;
	}
	public int getTouser() {
		return Touser;
	}
	public void setTouser(int touser) {
		this.Touser = touser;
	}
	public int getMessageType() {
		return MessageType;
	}
	public void setMessageType(int messageType) {
		this.MessageType = messageType;
	}
	public String getMessageContent() {
		return MessageContent;
	}
	public void setMessageContent(String messageContent) {
		this.MessageContent = messageContent;
	}
	public int getIsRead() {
		return IsRead;
	}
	public void setIsRead(int isRead) {
		this.IsRead = isRead;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}
	public String getIsJoin() {
		return IsJoin;
	}
	public void setIsJoin(String isJoin) {
		IsJoin = isJoin;
	}
	public String getIsTimeOut() {
		return IsTimeOut;
	}
	public void setIsTimeOut(String isTimeOut) {
		IsTimeOut = isTimeOut;
	}
	public String getActivityStatus() {
		return ActivityStatus;
	}
	public void setActivityStatus(String activityStatus) {
		ActivityStatus = activityStatus;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ints and strings are interleaved, so each write must match a readInt or readString at
		// the same position in createFromParcel.
		dest.writeInt(Id);
		dest.writeInt(ActivityId);
		dest.writeInt(FromUser);
        dest.writeInt(Touser);
        dest.writeInt(MessageType);
        dest.writeString(MessageContent);
        dest.writeInt(IsRead);
        dest.writeString(CreateTime);
        dest.writeString(IsJoin);
        dest.writeString(IsTimeOut);
        dest.writeString(ActivityStatus);
	}
	
	public static final Creator<ActivityMessage> CREATOR = new Parcelable.Creator<ActivityMessage>() {      

        @Override
        public ActivityMessage createFromParcel(Parcel source) {
        	// A new instance gets its fields assigned directly, in write order; Android locates
        	// this factory through the field name CREATOR.
        	ActivityMessage activityMessage=new ActivityMessage();
        	activityMessage.Id=source.readInt();
        	activityMessage.ActivityId=source.readInt();
        	activityMessage.FromUser=source.readInt();
        	activityMessage.Touser=source.readInt();
        	activityMessage.MessageType=source.readInt();
        	activityMessage.MessageContent=source.readString();
        	activityMessage.IsRead=source.readInt();
        	activityMessage.CreateTime=source.readString();
        	activityMessage.IsJoin=source.readString();
        	activityMessage.IsTimeOut=source.readString();
        	activityMessage.ActivityStatus=source.readString();
            return activityMessage;
        }

        @Override
        public ActivityMessage[] newArray(int size) {
            return null;
        }
    };
}
