/*
 * Generic wrapper for a server reply. It holds an int result type, a content value of type T for
 * the success case and a MobileError for the error case, each with a plain getter and setter.
 * Which of content or error gets filled is left to whoever builds the object.
 */
package com.zenmedor.yaodazi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenmedor.yaodazi.base.MobileError;

public class HttpResult<T> implements Parcelable {
	/**
	 * 返回结果类型
	 */
	private int result_type;
	/**
	 * 内容为成功的处理的T内容
	 */
	private T content;
	/**
	 * 内容为服务器返回错误内容
	 */
	private MobileError error;

	public int getResult_type() {
		return result_type;
	}

	public void setResult_type(int result_type) {
		this.result_type = result_type;
	}

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public MobileError getError() {
		return error;
	}

	public void setError(MobileError error) {
		this.error = error;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
