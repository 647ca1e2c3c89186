/*
 * BaseEntity plus a float balance, extended by replies that report an updated balance.
 */
package com.torronor.entity.money;

import com.torronor.entity.base.BaseEntity;

/**
 * 带余额的返回信息
 * 
 */
public class BaseMoney extends BaseEntity {
	private float balance;

	public float getBalance() {
		return balance;
	}
}
