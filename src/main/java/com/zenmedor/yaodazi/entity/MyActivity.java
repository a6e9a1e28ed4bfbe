/*
 * Groups activities into four lists of ActivityDetails: running, within two days, after two days,
 * and already attended. The whole grouping can travel between components as a Parcelable.
 * writeToParcel writes the four lists one after another with writeList, and CREATOR reads four
 * lists back with readArrayList in the same order. Position alone decides which bucket each list
 * lands in, so the two sequences must match.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 我的活动类
 * 
 * 
 */
public class MyActivity implements Parcelable {
	/**
	 * 正在进行中的活动
	 */
	private ArrayList<ActivityDetails> runningActivity;
	/**
	 * 2天内要参加的活动
	 */
	private ArrayList<ActivityDetails> twoDaysActivity;
	/**
	 * 过2天以后要参加的活动
	 */
	private ArrayList<ActivityDetails> afterTwoDaysActivity;
	/**
	 * 已经参加过的活动
	 */
	private ArrayList<ActivityDetails> passedActivity;

	public ArrayList<ActivityDetails> getRunningActivity() {
		return runningActivity;
	}

	public void setRunningActivity(ArrayList<ActivityDetails> runningActivity) {
		this.runningActivity = runningActivity;
	}

	public ArrayList<ActivityDetails> getTwoDaysActivity() {
		return twoDaysActivity;
	}

	public void setTwoDaysActivity(ArrayList<ActivityDetails> twoDaysActivity) {
		this.twoDaysActivity = twoDaysActivity;
	}

	public ArrayList<ActivityDetails> getAfterTwoDaysActivity() {
		return afterTwoDaysActivity;
	}

	public void setAfterTwoDaysActivity(
			ArrayList<ActivityDetails> afterTwoDaysActivity) {
		this.afterTwoDaysActivity = afterTwoDaysActivity;
	}

	public ArrayList<ActivityDetails> getPassedActivity() {
		return passedActivity;
	}

	public void setPassedActivity(ArrayList<ActivityDetails> passedActivity) {
		this.passedActivity = passedActivity;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * A null list is written as a marker, not skipped, so the four-slot layout holds even when a
	 * bucket is unset. Each element goes through Parcel's generic value writer, so ActivityDetails
	 * must be a type that writer accepts.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(runningActivity);
		dest.writeList(twoDaysActivity);
		dest.writeList(afterTwoDaysActivity);
		dest.writeList(passedActivity);
	}

	/**
	 * 当使用了android.os.Parcelabe这个接口后， 这个类的对象就可以支持在两个组件之间的传递, 这里的对象可以是很多复杂的数据类型
	 */
	public static final Parcelable.Creator<MyActivity> CREATOR = new Parcelable.Creator<MyActivity>() {
		// 实现从source中创建出类的实例的功能
		public MyActivity createFromParcel(Parcel source) {
			MyActivity activity = new MyActivity();
			// The ActivityDetails class loader lets the reader resolve the element class. Each
			// call consumes exactly one list, so the four reads must keep the write order:
			// running, two days, after two days, passed.
			activity.runningActivity = source
					.readArrayList(ActivityDetails.class.getClassLoader());
			activity.twoDaysActivity = source
					.readArrayList(ActivityDetails.class.getClassLoader());
			activity.afterTwoDaysActivity = source
					.readArrayList(ActivityDetails.class.getClassLoader());
			activity.passedActivity = source
					.readArrayList(ActivityDetails.class.getClassLoader());
			return activity;
		}

		// 创建指定长度的原始对象数组
		public MyActivity[] newArray(int size) {
			return new MyActivity[size];
		}

	};

}
