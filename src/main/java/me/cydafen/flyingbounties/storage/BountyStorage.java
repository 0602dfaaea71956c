/*
 * Storage contract for bounties. Every operation except init returns a CompletableFuture, so
 * results arrive asynchronously. Lookups by issuer take both a UUID and a name, in line with
 * Bounty.isIssuedBy, which falls back to matching by name.
 */
package me.cydafen.flyingbounties.storage;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface BountyStorage {

    void init();

    CompletableFuture<Bounty> createBounty(BountyCreateRequest request);

    CompletableFuture<Optional<Bounty>> getBounty(int bountyId);

    CompletableFuture<Boolean> markRefundPending(int bountyId);

    CompletableFuture<Boolean> deleteActiveBounty(int bountyId);

    CompletableFuture<Boolean> deleteBounty(int bountyId);

    CompletableFuture<Void> restoreBounty(Bounty bounty);

    CompletableFuture<List<Bounty>> getAllBounties();

    CompletableFuture<List<Bounty>> getBountiesByTarget(UUID targetUuid);

    CompletableFuture<List<Bounty>> getBountiesByIssuer(UUID issuerUuid, String issuerName);

    CompletableFuture<List<Bounty>> getExpiredBounties(long cutoff);

    CompletableFuture<List<Bounty>> getPendingRefunds();

    CompletableFuture<Void> close();
}
