/*
 * Response payload carrying one integer exchange count on top of the BaseEntity base.
 */
package com.torronor.entity.cash;

import com.torronor.entity.base.BaseEntity;

public class CashTaskCount extends BaseEntity {
	private int exchange_count;

	public int getExchange_count() {
		return exchange_count;
	}

	public void setExchange_count(int exchange_count) {
		this.exchange_count = exchange_count;
	}
	
}
