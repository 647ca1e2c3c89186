/*
 * Server reply holding a single integer count on top of BaseEntity's result fields.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

/**
 * 未读公告数量
 * 
 */
public class NotifyCount extends BaseEntity {
	private int count;

	public int getCount() {
		return count;
	}
}
