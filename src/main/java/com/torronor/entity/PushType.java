/*
 * Holds push task settings as strings and carries them between components as a Parcelable. The
 * Parcel constructor reads the seven fields in the order writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.torronor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushType implements Parcelable{
	private String id;
	private String type;
	private String interval;
	private String count;
	private String counted;
	private String intervald;
	private String award;
	public PushType(){
		
	}
	/**
	 * The read order must match writeToParcel exactly, or values land in the wrong fields without
	 * any error.
	 */
	public PushType(Parcel in){
		this.id=in.readString();
		this.type=in.readString();
		this.interval=in.readString();
		this.count=in.readString();
		this.counted=in.readString();
		this.intervald = in.readString();		
		this.award =in.readString();
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(type);
		out.writeString(interval);
		out.writeString(count);
		out.writeString(counted);
		out.writeString(intervald);
		out.writeString(award);
		
	}

	   public static final Parcelable.Creator<PushType> CREATOR = new Parcelable.Creator<PushType>(){ 

		@Override
		public PushType createFromParcel(Parcel in) {
			return new PushType(in);
		}

		@Override
		public PushType[] newArray(int size) {
			return new PushType[size];
		} 

	}; 
	/**
	 * The numeric getters parse on each call, so a null or non-numeric string throws
	 * NumberFormatException, while an id of "12" gives 12.
	 */
	public int getId() {
		return Integer.parseInt(id);
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getInterval() {
		return Integer.parseInt(interval);
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}
	public int getCount() {
		return Integer.parseInt(count);
	}
	public void setCount(String count) {
		this.count = count;
	}
	public int getCounted() {
		return Integer.parseInt(counted);
	}
	public void setCounted(String counted) {
		this.counted = counted;
	}
	/**
	 * intervald is parsed as a long, so a value beyond int range, such as 3000000000, still
	 * converts.
	 */
	public long getIntervald() {
		return Long.parseLong(intervald);
	}
	public void setIntervald(String intervald) {
		this.intervald = intervald;
	}
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}


}
