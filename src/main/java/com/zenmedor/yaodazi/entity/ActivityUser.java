/*
 * Describes an activity participant: a creator flag, portrait, name, user id, mobile number and
 * the name stored in the contacts. It has plain accessors and Parcelable support. writeToParcel
 * emits the six fields in declaration order, and CREATOR reads them back in that order into a
 * fresh instance. The two must stay aligned because a Parcel carries no field names, only a
 * sequence of values.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityUser implements Parcelable {

    /**
     * 是否是活动发起人
     */
    private int IsCreator;
    /**
     * 头像
     */
    private String Portrait;
    /**
     * 姓名
     */
    private String UserName;
    /**
     * 用户ID
     */
    private int UserId;
    /**
     * 手机号码
     */
    private String Mobile;
    /**
     * 通讯录中名称
     */
    private String contactName;

    public int getIsCreator() {
        return IsCreator;
    }

    public void setIsCreator(int isCreator) {
        IsCreator = isCreator;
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

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings are interleaved here as int, string, string, int, string, string. Reading a
     * string where an int was written corrupts every following field, so edit this method and
     * createFromParcel together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(IsCreator);
        dest.writeString(Portrait);
        dest.writeString(UserName);
        dest.writeInt(UserId);
        dest.writeString(Mobile);
        dest.writeString(contactName);
    }

    /**
     * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
     */
    public static final Parcelable.Creator<ActivityUser> CREATOR = new Parcelable.Creator<ActivityUser>() {
        // 实现从source中创建出类的实例的功能
        public ActivityUser createFromParcel(Parcel source) {
            // Each field is assigned directly on a default instance rather than through setters.
            // Any field added to the class but not read here stays at its default, 0 or null,
            // after unparcelling.
            ActivityUser mActivityUser = new ActivityUser();
            mActivityUser.IsCreator = source.readInt();
            mActivityUser.Portrait = source.readString();
            mActivityUser.UserName = source.readString();
            mActivityUser.UserId = source.readInt();
            mActivityUser.Mobile = source.readString();
            mActivityUser.contactName = source.readString();
            return mActivityUser;
        }

        // 创建指定长度的原始对象数组
        public ActivityUser[] newArray(int size) {
            return new ActivityUser[size];
        }

    };

}
