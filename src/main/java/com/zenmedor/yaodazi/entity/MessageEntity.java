/*
 * Holds one chat message: sender id, portrait and name, text content with a content-type code,
 * creation time, image URL and name, a read-state code, a receive time, a local id, a send-success
 * flag and a locally saved map image name. ChatMessage carries a list of these. Each instance
 * crosses component boundaries through Parcelable, where writeToParcel and CREATOR follow one
 * shared field order.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息类
 */
public class MessageEntity implements Parcelable {
    /**
     * 用户ID
     */
    private int MemberId;
    /**
     * 用户头像
     */
    private String Portrait;
    /**
     * 用户姓名
     */
    private String UserName;
    /**
     * 文字内容
     */
    private String Content;
    /**
     * 内容类型
     */
    private int ContentType;
    /**
     * 时间
     */
    private String CreateTime;
    /**
     * 图片地址
     */
    private String ImageUrl;
    /**
     * 图片名称
     */
    private String ImageName;
    /**
     * 消息的阅读状态
     */
    private int type;
    /**
     * 消息阅读时间
     */
    private String receiveTime;
    /**
     * 内部id
     */
    private int id;
    /**
     * 消息发送是否成功
     */
    private boolean sendSuccess;
    /**
     * 本地保存的地图图片名称
     */
    private String locationImageName;

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int memberId) {
        MemberId = memberId;
    }

    public String getPortrait() {
        return Portrait;
    }

    public void setPortrait(String portrait) {
        Portrait = portrait;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public String getLocationImageName() {
        return locationImageName;
    }

    public void setLocationImageName(String locationImageName) {
        this.locationImageName = locationImageName;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel order differs from the declaration order: after ImageUrl come type and
     * receiveTime, then ImageName, then id. CREATOR reads in this same sequence, so reordering the
     * declarations is harmless. Moving a write without its matching read is not. For example,
     * receiveTime and ImageName are adjacent strings, so swapping them on one side would silently
     * trade their contents.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MemberId);
        dest.writeString(Portrait);
        dest.writeString(UserName);
        dest.writeString(Content);
        dest.writeInt(ContentType);
        dest.writeString(CreateTime);
        dest.writeString(ImageUrl);
        dest.writeInt(type);
        dest.writeString(receiveTime);
        dest.writeString(ImageName);
        dest.writeInt(id);
        // sendSuccess goes out as one byte, 1 when true and 0 when false. The reader treats only 1
        // as true.
        dest.writeByte(sendSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(locationImageName);
    }

    /**
     * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
     */
    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        // 实现从source中创建出类的实例的功能
        public MessageEntity createFromParcel(Parcel source) {
            // Fields are set directly on a fresh default instance rather than through setters.
            // Every value written above must be read here, because a skipped read leaves the
            // cursor short and misaligns every later field.
            MessageEntity entity = new MessageEntity();
            entity.MemberId = source.readInt();
            entity.Portrait = source.readString();
            entity.UserName = source.readString();
            entity.Content = source.readString();
            entity.ContentType = source.readInt();
            entity.CreateTime = source.readString();
            entity.ImageUrl = source.readString();
            entity.type = source.readInt();
            entity.receiveTime = source.readString();
            entity.ImageName = source.readString();
            entity.id = source.readInt();
            entity.sendSuccess = source.readByte() == 1;
            entity.locationImageName = source.readString();
            return entity;
        }

        // 创建指定长度的原始对象数组
        public MessageEntity[] newArray(int size) {
            // Parcel calls this when reading a typed array of MessageEntity. The slots start as
            // null and are then filled by createFromParcel.
            return new MessageEntity[size];
        }
    };

}
