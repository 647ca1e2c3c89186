/*
 * Holds a server reply whose nested Player carries the user's balance, read through
 * getPlayer().getBalance().
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

/**
 * 用户信息（余额）
 * 
 */
public class Consumer extends BaseEntity {
	private Player player;

	public Player getPlayer() {
		return player;
	}

	public static class Player {
		private float balance;

		public float getBalance() {
			return balance;
		}
	}
}
