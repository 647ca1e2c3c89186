/*
 * Login reply holding the user's token, nickname, level, balance, referral code, alipay and qq,
 * made Parcelable so it can be passed between screens in a Bundle; CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.torronor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.torronor.entity.base.BaseEntity;

/**
 * 登录返回的用户信息
 * 
 */
public class UserInfo extends BaseEntity implements Parcelable {
	private String token;
	private String nickname;
	private int level;
	private float balance;
	private String referralcode;
	private String alipay;
	private String qq;

	public UserInfo() {
	}

	public UserInfo(Parcel in) {
		token = in.readString();
		nickname = in.readString();
		level = in.readInt();
		balance = in.readFloat();
		referralcode = in.readString();
		alipay = in.readString();
		qq = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the Parcel constructor field by field: string, string, int,
		// float, then three strings; a new field has to be added at the same position in both, or
		// every later value is read from the wrong slot.
		out.writeString(token);
		out.writeString(nickname);
		out.writeInt(level);
		out.writeFloat(balance);
		out.writeString(referralcode);
		out.writeString(alipay);
		out.writeString(qq);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}

	};

	public String getToken() {
		return token;
	}

	public String getNickname() {
		return nickname;
	}

	public int getLevel() {
		return level;
	}

	public float getBalance() {
		return balance;
	}

	public String getReferralcode() {
		return referralcode;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getQq() {
		return qq;
	}
}
