/*
 * Declares a callback through which implementers receive an integer point amount.
 */
package com.talrelor.wall.listener;

public interface WallListener {

	public void awardPoints(int points);
}
