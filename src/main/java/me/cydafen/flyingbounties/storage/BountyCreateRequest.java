/*
 * Validated input for creating a bounty: all six components are required, and the duration must be
 * positive.
 */
package me.cydafen.flyingbounties.storage;

import java.time.Duration;
import java.util.Objects;
import java.util.UUID;

public record BountyCreateRequest(
    UUID issuerUuid,
    String issuerName,
    UUID targetUuid,
    String targetName,
    BountyReward reward,
    Duration duration
) {

    public BountyCreateRequest {
        Objects.requireNonNull(issuerUuid, "issuerUuid");
        Objects.requireNonNull(issuerName, "issuerName");
        Objects.requireNonNull(targetUuid, "targetUuid");
        Objects.requireNonNull(targetName, "targetName");
        Objects.requireNonNull(reward, "reward");
        Objects.requireNonNull(duration, "duration");

        // Rejects both zero and negative durations, so Duration.ZERO throws while
        // Duration.ofSeconds(1) passes.
        if (duration.isZero() || duration.isNegative()) {
            throw new IllegalArgumentException("Duration must be greater than zero");
        }
    }
}
