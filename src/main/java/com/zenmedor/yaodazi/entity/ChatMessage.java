/*
 * Bundles a batch of chat messages with the time of the last record and passes it between
 * components as a Parcelable. The message list is written with Parcel.writeList and read back with
 * readArrayList, so each MessageEntity element is parcelled through its own writeToParcel and
 * CREATOR.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 聊天消息类
 */
public class ChatMessage implements Parcelable {
    /**
     * 最后一个记录时间
     */
    private String EndTime;

    /**
     * 消息内容
     */
    private ArrayList<MessageEntity> MessageList;

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public ArrayList<MessageEntity> getMessageList() {
        return MessageList;
    }

    public void setMessageList(ArrayList<MessageEntity> messageList) {
        MessageList = messageList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(EndTime);
        dest.writeList(MessageList);
    }

    /**
     * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        // 实现从source中创建出类的实例的功能
        public ChatMessage createFromParcel(Parcel source) {
            ChatMessage entity = new ChatMessage();
            entity.EndTime = source.readString();
            // The MessageEntity class loader lets the generic list reader find
            // MessageEntity.CREATOR for each element. A list that was null when written comes back
            // as null, not as an empty list.
            entity.MessageList = source.readArrayList(MessageEntity.class.getClassLoader());
            return entity;
        }

        // 创建指定长度的原始对象数组
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }

    };
}
