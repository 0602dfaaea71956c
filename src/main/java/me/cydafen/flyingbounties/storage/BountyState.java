/*
 * Lifecycle states of a stored bounty: active, or awaiting a refund.
 */
package me.cydafen.flyingbounties.storage;

public enum BountyState {
    ACTIVE,
    REFUND_PENDING
}
