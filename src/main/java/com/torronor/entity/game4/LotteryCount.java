/*
 * Server reply holding one integer count with the base result fields.
 */
package com.torronor.entity.game4;

import com.torronor.entity.base.BaseEntity;

/**
 * 剩余抽奖次数
 * 
 */
public class LotteryCount extends BaseEntity {
	private int count;

	public int getCount() {
		return count;
	}
}
