/*
 * Settlement reply adding an integer count to the inherited balance, result code and message.
 */
package com.torronor.entity.game4;

import com.torronor.entity.money.BaseMoney;

/**
 * 转盘结算结果
 * 
 */
public class ClearLottery extends BaseMoney {
	private int count;

	public int getCount() {
		return count;
	}
}
