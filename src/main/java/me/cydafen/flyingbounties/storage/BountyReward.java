/*
 * Sealed reward type: only MoneyReward and ItemReward may implement it.
 */
package me.cydafen.flyingbounties.storage;

public sealed interface BountyReward permits MoneyReward, ItemReward {
}
