/*
 * Describes one contact link entry through fourteen fields: five ints (id, contactId, MemberId,
 * linkCount, version), six strings and three boolean flags, all with plain accessors. Apart from
 * the accessors, the only logic is Parcelable support. writeToParcel writes every field in
 * declaration order, and CREATOR reads them back in that order into a new instance. Each flag
 * travels as a single byte because this code writes no native boolean values.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Linker implements Parcelable {

    private int id;
    private int contactId;
    private int MemberId;
    private String Mobile;
    private String contactName;
    private String userName;
    private String portrait;
    private int linkCount;
    private boolean linkStatus;
    private String matchStr;
    private boolean isJoiner;
    private boolean isInvite;
    private String sortKey;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getMemberId() {
        return MemberId;
    }

    public void setMemberId(int MemberId) {
        this.MemberId = MemberId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getLinkCount() {
        return linkCount;
    }

    public void setLinkCount(int linkCount) {
        this.linkCount = linkCount;
    }

    public boolean isLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(boolean linkStatus) {
        this.linkStatus = linkStatus;
    }

    public String getMatchStr() {
        return matchStr;
    }

    public void setMatchStr(String matchStr) {
        this.matchStr = matchStr;
    }

    public boolean isJoiner() {
        return isJoiner;
    }

    public void setJoiner(boolean isJoiner) {
        this.isJoiner = isJoiner;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the only content flag this method
     * reports.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fourteen values in declaration order, with ints, strings and flag bytes interleaved.
     * CREATOR mirrors this sequence exactly, so a new field must be added at the same position in
     * both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.contactId);
        dest.writeInt(this.MemberId);
        dest.writeString(this.Mobile);
        dest.writeString(this.contactName);
        dest.writeString(this.userName);
        dest.writeString(this.portrait);
        dest.writeInt(this.linkCount);
        // Stores the boolean as a byte, 1 for true and 0 for false. CREATOR converts it back with
        // == 1, so any other byte value would read as false.
        dest.writeByte(linkStatus ? (byte) 1 : (byte) 0);
        dest.writeString(this.matchStr);
        dest.writeByte(isJoiner ? (byte) 1 : (byte) 0);
        dest.writeByte(isInvite ? (byte) 1 : (byte) 0);
        dest.writeString(this.sortKey);
        dest.writeInt(this.version);
    }

    /**
     * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
     */
    public static final Parcelable.Creator<Linker> CREATOR = new Parcelable.Creator<Linker>() {
        // 实现从source中创建出类的实例的功能
        public Linker createFromParcel(Parcel source) {
            // Fields are assigned directly on a default instance, following the write sequence
            // above value by value. A flag becomes true only when its byte equals 1.
            Linker linker = new Linker();
            linker.id = source.readInt();
            linker.contactId = source.readInt();
            linker.MemberId = source.readInt();
            linker.Mobile = source.readString();
            linker.contactName = source.readString();
            linker.userName = source.readString();
            linker.portrait = source.readString();
            linker.linkCount = source.readInt();
            linker.linkStatus = source.readByte() == 1;
            linker.matchStr = source.readString();
            linker.isJoiner = source.readByte() == 1;
            linker.isInvite = source.readByte() == 1;
            linker.sortKey = source.readString();
            linker.version = source.readInt();
            return linker;
        }

        // 创建指定长度的原始对象数组
        public Linker[] newArray(int size) {
            // Parcel calls this when reading a typed array of Linker. It returns an array of the
            // given length whose slots are all null until they are filled.
            return new Linker[size];
        }
    };
}
