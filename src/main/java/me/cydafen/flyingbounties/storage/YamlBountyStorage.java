/*
 * Keeps every bounty in memory, ordered by id, and rewrites the whole YAML file after each change.
 * init loads the file once on the caller's thread before any other call. After that, a single
 * storage thread runs every read and write in submission order, so the map and the id counter are
 * never touched by two threads at once. nextId is saved with the bounties, so ids keep rising
 * across restarts.
 */
package me.cydafen.flyingbounties.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * One YAML file, written after each change; all work but init runs on one storage thread.
 */
public final class YamlBountyStorage implements BountyStorage {

    private final File file;
    /**
     * The single thread is what serialises access to the map and nextId.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> new Thread(task, "FlyingBounties storage"));
    /**
     * The TreeMap keeps ids ascending, so the file and every query list bounties in id order.
     */
    private final Map<Integer, Bounty> bounties = new TreeMap<>();
    private int nextId = 1;

    public YamlBountyStorage(File file) {
        this.file = file;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init() {
        // With no file, storage starts empty and ids start at 1.
        if (!file.exists()) {
            return;
        }
        try {
            Map<String, Object> root = new Yaml().load(Files.readString(file.toPath()));
            // Read from the file rather than derived from the bounties, so ids of deleted bounties
            // are not reused.
            nextId = (Integer) root.get("next-id");
            for (Map<String, Object> row : (List<Map<String, Object>>) root.get("bounties")) {
                Bounty bounty = BountyRows.fromRow(row);
                bounties.put(bounty.getId(), bounty);
            }
        } catch (IOException exception) {
            // A read failure propagates out of init and from there out of onEnable.
            throw new UncheckedIOException("Could not read " + file, exception);
        }
    }

    /** YAML writes the item's bytes in Base64. Returns true, for callers that report a change. */
    private boolean save() {
        // Block style writes one key per line.
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("next-id", nextId);
        root.put("bounties", bounties.values().stream().map(BountyRows::toRow).toList());
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(root));
            return true;
        } catch (IOException exception) {
            // Thrown inside a storage task, this fails that call's future; the in-memory change
            // already made is kept.
            throw new UncheckedIOException("Could not write " + file, exception);
        }
    }

    private <T> CompletableFuture<T> run(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, executor);
    }

    private CompletableFuture<List<Bounty>> find(Predicate<Bounty> filter) {
        return run(() -> bounties.values().stream().filter(filter).toList());
    }

    /** Applies the change (null removes) to an active bounty and reports whether there was one. */
    private CompletableFuture<Boolean> changeActive(int bountyId, UnaryOperator<Bounty> change) {
        return run(() -> {
            Bounty bounty = bounties.get(bountyId);
            // A missing or non-active bounty returns false without touching the file.
            if (bounty == null || bounty.getState() != BountyState.ACTIVE) {
                return false;
            }
            // A null result from compute removes the entry, which is how deleteActiveBounty
            // deletes.
            bounties.compute(bountyId, (id, old) -> change.apply(old));
            return save();
        });
    }

    @Override
    public CompletableFuture<Bounty> createBounty(BountyCreateRequest request) {
        return run(() -> {
            // Post-increment: with next-id 5 the bounty gets id 5, and 6 is saved.
            Bounty bounty = BountyRows.newBounty(nextId++, request);
            bounties.put(bounty.getId(), bounty);
            save();
            return bounty;
        });
    }

    @Override
    public CompletableFuture<Optional<Bounty>> getBounty(int bountyId) {
        return run(() -> Optional.ofNullable(bounties.get(bountyId)));
    }

    @Override
    public CompletableFuture<Boolean> markRefundPending(int bountyId) {
        return changeActive(bountyId, bounty -> bounty.withState(BountyState.REFUND_PENDING));
    }

    @Override
    public CompletableFuture<Boolean> deleteActiveBounty(int bountyId) {
        return changeActive(bountyId, bounty -> null);
    }

    @Override
    public CompletableFuture<Boolean> deleteBounty(int bountyId) {
        // save runs only when something was removed; a missing id returns false without writing.
        return run(() -> bounties.remove(bountyId) != null && save());
    }

    @Override
    public CompletableFuture<Void> restoreBounty(Bounty bounty) {
        return run(() -> {
            // Replaces any entry with the same id and leaves nextId unchanged.
            bounties.put(bounty.getId(), bounty);
            save();
            return null;
        });
    }

    @Override
    public CompletableFuture<List<Bounty>> getAllBounties() {
        return find(bounty -> true);
    }

    @Override
    public CompletableFuture<List<Bounty>> getBountiesByTarget(UUID targetUuid) {
        return find(bounty -> bounty.getState() == BountyState.ACTIVE && bounty.getTargetUuid().equals(targetUuid));
    }

    @Override
    public CompletableFuture<List<Bounty>> getBountiesByIssuer(UUID issuerUuid, String issuerName) {
        return find(bounty -> bounty.getState() == BountyState.ACTIVE && bounty.isIssuedBy(issuerUuid, issuerName));
    }

    @Override
    public CompletableFuture<List<Bounty>> getExpiredBounties(long cutoff) {
        // The cutoff is epoch milliseconds and inclusive, matching the MySQL query.
        return find(bounty -> bounty.getState() == BountyState.ACTIVE && bounty.getExpires().toEpochMilli() <= cutoff);
    }

    @Override
    public CompletableFuture<List<Bounty>> getPendingRefunds() {
        return find(bounty -> bounty.getState() == BountyState.REFUND_PENDING);
    }

    @Override
    public CompletableFuture<Void> close() {
        // This no-op task is queued last, so the future completes only after every earlier task.
        // shutdown refuses new tasks but still runs the queued ones.
        CompletableFuture<Void> closed = run(() -> null);
        executor.shutdown();
        return closed;
    }
}
