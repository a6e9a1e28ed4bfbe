/*
 * Exception carrying an error code, message and action; getMessage is overridden to return msg, so
 * callers see the text given or set later, or null from the no-argument form.
 */
package com.zenmedor.yaodazi.base;

/**
 * 服务端返回的错误信息（code、msg），也用于客户端自己抛出的业务错误
 */
public class MobileError extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;
	private String msg;
	private String action;

	public MobileError() {
	}

	public MobileError(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
