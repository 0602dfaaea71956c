package me.cydafen.flyingbounties.service;

import java.util.stream.Stream;

public final class BountyLimitResolver {
	private static final String PREFIX = "flyingbounties.limit.";

	/**
	 * Unlimited wins, then the highest whole n among granted flyingbounties.limit.n, then the default.
	 */
	public int resolve(int defaultLimit, boolean unlimited, Stream<String> grantedPermissions) {
		if (unlimited) {
			return Integer.MAX_VALUE;
		}
		return grantedPermissions
				.filter(permission -> permission.startsWith(PREFIX))
				.map(permission -> permission.substring(PREFIX.length()))
				.filter(suffix -> suffix.matches("\\d{1,9}"))
				.mapToInt(Integer::parseInt)
				.max()
				.orElse(defaultLimit);
	}
}
