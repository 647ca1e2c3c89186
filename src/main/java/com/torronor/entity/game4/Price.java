/*
 * Response payload carrying a single float unit price on top of the BaseEntity base.
 */
package com.torronor.entity.game4;

import com.torronor.entity.base.BaseEntity;

public class Price extends BaseEntity {
	private float unit_price;

	public float getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(float unit_price) {
		this.unit_price = unit_price;
	}
}
