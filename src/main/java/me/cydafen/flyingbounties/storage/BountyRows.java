/*
 * Converts between Bounty objects and maps keyed by column name. Both storages use these keys, so
 * the YAML entries and the SQL columns share one layout.
 */
package me.cydafen.flyingbounties.storage;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A bounty as a row of named columns, in the YAML file and the MySQL table alike.
 */
final class BountyRows {

    private BountyRows() {
    }

    /**
     * The caller supplies the id; creation time is now, expiry is now plus the requested duration,
     * and the state starts ACTIVE.
     */
    static Bounty newBounty(int id, BountyCreateRequest request) {
        Instant now = Instant.now();
        return new Bounty(id, request.issuerUuid(), request.issuerName(), request.targetName(), request.targetUuid(),
                request.reward(), now, now.plus(request.duration()), BountyState.ACTIVE);
    }

    /**
     * Insertion order is kept, so the MySQL insert's column list and value array line up.
     */
    static Map<String, Object> toRow(Bounty bounty) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", bounty.getId());
        row.put("issuer_uuid", bounty.getIssuerUuid() == null ? null : bounty.getIssuerUuid().toString());
        row.put("issuer_name", bounty.getIssuer());
        row.put("target_uuid", bounty.getTargetUuid().toString());
        row.put("target_name", bounty.getTargetName());
        // Exactly one of money and item is filled; the item is stored as its serialized bytes.
        row.put("money", bounty.isItemReward() ? null : bounty.getAmount());
        row.put("item", bounty.isItemReward() ? bounty.getRewardItem().serializeAsBytes() : null);
        row.put("created", bounty.getCreated().toEpochMilli());
        row.put("expires", bounty.getExpires().toEpochMilli());
        row.put("state", bounty.getState().name());
        return row;
    }

    static Bounty fromRow(Map<String, Object> row) {
        Object issuerUuid = row.get("issuer_uuid");
        // A byte[] in item selects an item reward; otherwise money must hold a Number. Each number
        // is read through Number because YAML and JDBC may return different boxed types for the
        // same column.
        BountyReward reward = row.get("item") instanceof byte[] item ? new ItemReward(ItemStack.deserializeBytes(item))
                : new MoneyReward(((Number) row.get("money")).doubleValue());
        return new Bounty(((Number) row.get("id")).intValue(), issuerUuid == null ? null : UUID.fromString((String) issuerUuid),
                (String) row.get("issuer_name"), (String) row.get("target_name"), UUID.fromString((String) row.get("target_uuid")),
                reward, Instant.ofEpochMilli(((Number) row.get("created")).longValue()),
                Instant.ofEpochMilli(((Number) row.get("expires")).longValue()), BountyState.valueOf((String) row.get("state")));
    }
}
