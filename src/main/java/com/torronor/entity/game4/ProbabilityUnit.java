/*
 * One wheel sector as two floats, probability and money, exposed through getters only.
 */
package com.torronor.entity.game4;

/**
 * 转盘的一个扇区：几率（百分比）和金额
 * 
 */
public class ProbabilityUnit {
	private float probability;
	private float money;

	public float getProbability() {
		return probability;
	}

	public float getMoney() {
		return money;
	}
}
