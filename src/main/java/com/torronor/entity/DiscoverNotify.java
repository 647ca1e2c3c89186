/*
 * Server reply carrying a list of Notices, each a preview text and a link.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

/**
 * 重要公告
 * 
 */
public class DiscoverNotify extends BaseEntity {
	private List<Notices> notices;

	public List<Notices> getNotices() {
		return notices;
	}
}
