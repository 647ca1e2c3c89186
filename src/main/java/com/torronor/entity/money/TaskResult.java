/*
 * Settlement reply that adds a nickname and a float money amount to the inherited balance.
 */
package com.torronor.entity.money;

/**
 * 推送的任务结算结果
 * 
 */
public class TaskResult extends BaseMoney {
	private String nickname;
	private float money;

	public String getNickname() {
		return nickname;
	}

	public float getMoney() {
		return money;
	}
}
