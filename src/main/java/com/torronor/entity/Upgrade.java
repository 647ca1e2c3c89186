/*
 * Update reply carrying a download string and a log string, made Parcelable so it can travel
 * inside a Bundle. The Parcel constructor reads the two strings in the same order writeToParcel
 * writes them, download then log, and CREATOR rebuilds instances through that constructor.
 */
package com.torronor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torronor.entity.base.BaseEntity;

/**
 * 版本更新信息
 * 
 */
public class Upgrade extends BaseEntity implements Parcelable {
	private String download;
	private String log;

	public Upgrade() {
	}

	public Upgrade(Parcel in) {
		download = in.readString();
		log = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(download);
		out.writeString(log);
	}

	public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {

		@Override
		public Upgrade createFromParcel(Parcel in) {
			return new Upgrade(in);
		}

		@Override
		public Upgrade[] newArray(int size) {
			return new Upgrade[size];
		}

	};

	public String getDownload() {
		return download;
	}

	public String getLog() {
		return log;
	}
}
