/*
 * Plain holder for one notice: a preview string and a url, both readable and settable, with no
 * checks on either.
 */
package com.torronor.entity;

/**
 * 一条公告
 * 
 */
public class Notices {
	private String preview;
	private String url;

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
