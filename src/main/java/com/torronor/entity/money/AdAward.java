/*
 * Reply adding a float award and an integer count to BaseMoney's balance.
 */
package com.torronor.entity.money;

/**
 * 看广告奖励
 * 
 */
public class AdAward extends BaseMoney {
	private float award;
	private int count;

	public float getAward() {
		return award;
	}

	public int getCount() {
		return count;
	}
}
