/*
 * Adds the integral_wall integer array, with a plain getter and setter, to BaseEntity.
 */
package com.torronor.entity;

import com.torronor.entity.base.BaseEntity;

public class Wall extends BaseEntity{
	private int[] integral_wall;

	public int[] getIntegral_wall() {
		return integral_wall;
	}

	public void setIntegral_wall(int[] integral_wall) {
		this.integral_wall = integral_wall;
	}

}
