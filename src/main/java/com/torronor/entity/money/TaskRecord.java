/*
 * Server reply holding a list of Record rows, each with a platforms string, an add_time string and
 * a float money amount; all fields are read-only through getters.
 */
package com.torronor.entity.money;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

/**
 * 赚钱记录
 * 
 */
public class TaskRecord extends BaseEntity {
	private List<Record> records;

	public List<Record> getRecords() {
		return records;
	}

	public static class Record {
		private String platforms;
		private String add_time;
		private float money;

		public String getPlatforms() {
			return platforms;
		}

		public String getAdd_time() {
			return add_time;
		}

		public float getMoney() {
			return money;
		}
	}
}
