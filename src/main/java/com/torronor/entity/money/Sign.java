/*
 * Money payload adding a float sign-in award to the fields of BaseMoney.
 */
package com.torronor.entity.money;

public class Sign extends BaseMoney {
	private float signin_award;

	public float getSignin_award() {
		return signin_award;
	}

	public void setSignin_award(float signin_award) {
		this.signin_award = signin_award;
	}
}
