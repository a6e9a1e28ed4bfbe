/*
 * Plain holder for one service request: the action name plus header, parameters and data, each
 * kept as a string, so any structured part must already be turned into text before it is set.
 */
package com.zenmedor.yaodazi.base.httpConnect;

/**
 * 服务请求对象
 */
public class RqtMessage {

	private String action_name;
	private String header;
	private String param;
	private String data;

	public String getAction_name() {
		return action_name;
	}

	public void setAction_name(String action_name) {
		this.action_name = action_name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}

