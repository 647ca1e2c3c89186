/*
 * Server reply whose rows sit one level down: getPage().getRow() yields the list of Row entries.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

/**
 * 兑换记录
 * 
 */
public class RecordInfo extends BaseEntity {
	private Page page;

	public Page getPage() {
		return page;
	}

	public static class Page {
		private List<Row> row;

		public List<Row> getRow() {
			return row;
		}
	}
}
