/*
 * Server reply holding one integer count beside the base result code and message.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

/**
 * 新手任务剩余数量
 * 
 */
public class Fresh extends BaseEntity {
	private int count;

	public int getCount() {
		return count;
	}
}
