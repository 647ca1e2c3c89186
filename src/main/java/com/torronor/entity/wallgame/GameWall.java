/*
 * Payload pairing an int array named integral_wall with a list of PushType entries. The setters
 * store the caller's array and list references as given.
 */
package com.torronor.entity.wallgame;

import com.torronor.entity.PushType;
import com.torronor.entity.base.BaseEntity;

import java.util.List;

public class GameWall extends BaseEntity {
	private int[] integral_wall;
	private List<PushType> push_types;

	public int[] getIntegral_wall() {
		return integral_wall;
	}

	public void setIntegral_wall(int[] integral_wall) {
		this.integral_wall = integral_wall;
	}

	public List<PushType> getPush_types() {
		return push_types;
	}

	public void setPush_types(List<PushType> push_types) {
		this.push_types = push_types;
	}
}
