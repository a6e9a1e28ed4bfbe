/*
 * Plain holder for two ints, the creator id and the joiner count, each exposed through a getter
 * and setter with no validation.
 */
package com.zenmedor.yaodazi.entity;

/**
 * 设置上下线 返回体
 */
public class SetOnLineResult {
	/**
	 * 发起人id
	 */
	private int Creator;
	/**
	 * 报名人数
	 */
	private int JoinerQty;

	public int getCreator() {
		return Creator;
	}

	public void setCreator(int creator) {
		Creator = creator;
	}

	public int getJoinerQty() {
		return JoinerQty;
	}

	public void setJoinerQty(int joinerQty) {
		JoinerQty = joinerQty;
	}

}
