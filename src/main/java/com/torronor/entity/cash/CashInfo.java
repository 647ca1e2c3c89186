/*
 * Response payload holding a list of CashType exchange options on top of the BaseEntity base.
 */
package com.torronor.entity.cash;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

public class CashInfo extends BaseEntity {
	private List<CashType> types;

	public List<CashType> getTypes() {
		return types;
	}

	public void setTypes(List<CashType> types) {
		this.types = types;
	}
	
}
