/*
 * Common base of server replies: a result code string and a message string, both read-only.
 */
package com.torronor.entity.base;

/**
 * 服务器返回的基本信息
 * 
 */
public class BaseEntity {
	private String result_code;
	private String msg;

	public String getResult_code() {
		return result_code;
	}

	public String getMsg() {
		return msg;
	}
}
