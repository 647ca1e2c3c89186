/*
 * Server reply holding a list of Players rows, where each row gives an integer rank, a nickname
 * and a float period amount, all read-only through getters with no setters.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

/**
 * 排行榜
 * 
 */
public class Ranking extends BaseEntity {
	private List<Players> players;

	public List<Players> getPlayers() {
		return players;
	}

	public static class Players {
		private int ranking;
		private String nickname;
		private float period_money;

		public int getRanking() {
			return ranking;
		}

		public String getNickname() {
			return nickname;
		}

		public float getPeriod_money() {
			return period_money;
		}
	}
}
