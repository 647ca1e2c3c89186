/*
 * One record row: an integer type id, a float price, a status string and a time string, read-only
 * through getters with no setters or constructor arguments.
 */
package com.torronor.entity;

/**
 * 一条兑换记录
 * 
 */
public class Row {
	private int type_id;
	private float price;
	private String exc_status;
	private String time;

	public int getType_id() {
		return type_id;
	}

	public float getPrice() {
		return price;
	}

	public String getExc_status() {
		return exc_status;
	}

	public String getTime() {
		return time;
	}
}
