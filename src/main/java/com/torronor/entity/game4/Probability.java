/*
 * Response payload wrapping a list of ProbabilityUnit entries under the field probability; the
 * list stays null until it is set.
 */
package com.torronor.entity.game4;

import com.torronor.entity.base.BaseEntity;

import java.util.List;

public class Probability extends BaseEntity {
	private List<ProbabilityUnit> probability;

	public List<ProbabilityUnit> getProbability() {
		return probability;
	}

	public void setProbability(List<ProbabilityUnit> probability) {
		this.probability = probability;
	}
}
