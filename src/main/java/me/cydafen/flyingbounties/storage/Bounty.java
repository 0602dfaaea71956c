/*
 * Holds one immutable bounty: who issued it, who it targets, its reward, its creation and expiry
 * times, and its state. The reward accessors unwrap the sealed reward by its concrete type, so
 * callers can read a money amount or an item without casting. A state change never alters an
 * instance; withState returns a changed copy instead.
 */
package me.cydafen.flyingbounties.storage;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class Bounty {

    private final int id;
    private final UUID issuerUuid;
    private final String issuer;
    private final String targetName;
    private final UUID targetUuid;
    private final BountyReward reward;
    private final Instant created;
    private final Instant expires;
    private final BountyState state;

    /**
     * Only issuerUuid may be null; every other reference argument is checked, and a null one
     * throws NullPointerException carrying the parameter name.
     */
    public Bounty(int id, UUID issuerUuid, String issuer, String targetName, UUID targetUuid, BountyReward reward, Instant created, Instant expires, BountyState state) {
        this.id = id;
        this.issuerUuid = issuerUuid;
        this.issuer = Objects.requireNonNull(issuer, "issuer");
        this.targetName = Objects.requireNonNull(targetName, "targetName");
        this.targetUuid = Objects.requireNonNull(targetUuid, "targetUuid");
        this.reward = Objects.requireNonNull(reward, "reward");
        this.created = Objects.requireNonNull(created, "created");
        this.expires = Objects.requireNonNull(expires, "expires");
        this.state = Objects.requireNonNull(state, "state");
    }

    public int getId() {
        return id;
    }

    public UUID getIssuerUuid() {
        return issuerUuid;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getTargetName() {
        return targetName;
    }

    public UUID getTargetUuid() {
        return targetUuid;
    }

    public BountyReward getReward() {
        return reward;
    }

    /**
     * Gives the money amount, or 0.0 when the reward is an item.
     */
    public double getAmount() {
        return reward instanceof MoneyReward money ? money.amount() : 0.0D;
    }

    /**
     * Gives null for a money reward; for an item reward, each call returns a new clone made by
     * ItemReward.
     */
    public ItemStack getRewardItem() {
        return reward instanceof ItemReward item ? item.item() : null;
    }

    public boolean isItemReward() {
        return reward instanceof ItemReward;
    }

    public Instant getCreated() {
        return created;
    }

    public Instant getExpires() {
        return expires;
    }

    public BountyState getState() {
        return state;
    }

    /**
     * Copies every other field unchanged, so an ACTIVE bounty can become REFUND_PENDING while the
     * original object stays ACTIVE.
     */
    public Bounty withState(BountyState newState) {
        return new Bounty(id, issuerUuid, issuer, targetName, targetUuid, reward, created, expires, newState);
    }

    public boolean isIssuedBy(UUID playerId, String playerName) {
        // When an issuer UUID is stored, only the UUID decides the match, and the player name is
        // ignored.
        if (issuerUuid != null) {
            return issuerUuid.equals(playerId);
        }

        // Without an issuer UUID, fall back to a case-insensitive name match
        return playerName != null && issuer.equalsIgnoreCase(playerName);
    }
}
