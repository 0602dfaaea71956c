/*
 * Classifies a money amount: non-finite or non-positive values are INVALID before the inclusive
 * bounds apply, so a minimum of 10 accepts 10.
 */
package me.cydafen.flyingbounties.service;

public final class MoneyAmountRules {
	public enum Violation {NONE, INVALID, BELOW_MINIMUM, ABOVE_MAXIMUM}

	public Violation check(double amount, double minimum, double maximum) {
		if (!Double.isFinite(amount) || amount <= 0) {
			return Violation.INVALID;
		}
		if (amount < minimum) {
			return Violation.BELOW_MINIMUM;
		}
		if (amount > maximum) {
			return Violation.ABOVE_MAXIMUM;
		}
		return Violation.NONE;
	}
}
