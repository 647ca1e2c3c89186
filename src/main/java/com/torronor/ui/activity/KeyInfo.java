/*
 * Server reply carrying a single key string with the base result fields.
 */
package com.torronor.ui.activity;

import com.torronor.entity.base.BaseEntity;

/**
 * 结算密钥
 * 
 */
public class KeyInfo extends BaseEntity {
	private String key;

	public String getKey() {
		return key;
	}
}
