/*
 * Describes one exchange option that Android can pass between components as a Parcelable. The
 * Parcel constructor and writeToParcel mirror each other field by field, and CREATOR lets the
 * framework rebuild single instances and arrays.
 */
package com.torronor.entity.cash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 兑换实体类
 * 
 */
public class CashType implements Parcelable {
	private int id;

	private String exc_type;

	private float lower_value;

	private float poundage;// 手续费

	private String describe;

	public CashType() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int, string, float, float, string. Changing
	 * one side without the other shifts every later field.
	 */
	public CashType(Parcel in) {
		id = in.readInt();
		exc_type = in.readString();
		lower_value = in.readFloat();
		poundage = in.readFloat();
		describe = in.readString();
	}
	
	@Override
	public int describeContents() {
		// Zero, because none of the parceled fields is a file descriptor.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(exc_type);
		out.writeFloat(lower_value);
		out.writeFloat(poundage);
		out.writeString(describe);
	}
	
	/**
	 * Android finds this field by name when unparceling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<CashType> CREATOR = new Parcelable.Creator<CashType>(){

		@Override
		public CashType createFromParcel(Parcel in) {
			return new CashType(in);
		}

		@Override
		public CashType[] newArray(int size) {
			return new CashType[size];
		}
	
	};
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExc_type() {
		return exc_type;
	}

	public void setExc_type(String exc_type) {
		this.exc_type = exc_type;
	}

	public float getLower_value() {
		return lower_value;
	}

	public void setLower_value(float lower_value) {
		this.lower_value = lower_value;
	}

	public float getPoundage() {
		return poundage;
	}

	public void setPoundage(float poundage) {
		this.poundage = poundage;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

}
