/*
 * Money reward whose amount must be finite and positive.
 */
package me.cydafen.flyingbounties.storage;

public record MoneyReward(double amount) implements BountyReward {

    public MoneyReward {
        // NaN, infinities, 0.0 and negative amounts all throw; 0.01 is accepted.
        if (!Double.isFinite(amount) || amount <= 0.0D) {
            throw new IllegalArgumentException("Money reward must be finite and greater than zero");
        }
    }
}
