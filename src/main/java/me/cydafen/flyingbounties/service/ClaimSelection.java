/*
 * Picks which of a victim's bounties a killer may claim: the killer's own bounties are excluded,
 * then all remaining are returned when stacked, otherwise only the oldest, ties broken by lowest
 * id.
 */
package me.cydafen.flyingbounties.service;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import me.cydafen.flyingbounties.storage.Bounty;

public final class ClaimSelection {
	private ClaimSelection() {
	}

	public static List<Bounty> select(List<Bounty> active, UUID killerId, String killerName, boolean stacked) {
		List<Bounty> claimable = active.stream()
				.filter(bounty -> !bounty.isIssuedBy(killerId, killerName))
				.toList();
		if (!stacked && claimable.size() > 1) {
			return claimable.stream()
					.min(Comparator.comparing(Bounty::getCreated).thenComparingInt(Bounty::getId))
					.map(List::of)
					.orElse(List.of());
		}
		return claimable;
	}
}
