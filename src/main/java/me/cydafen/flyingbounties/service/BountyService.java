/*
 * Creates, removes, claims, expires and refunds bounties by chaining asynchronous storage calls
 * and moving back onto the server main thread through BukkitMainThreadExecutor before touching
 * players, inventories or the economy. Creation validates the reward first, then checks the
 * issuer's stored bounty count against a permission-based limit, takes the reward, and saves it,
 * handing the reward back if the save fails. Removal and expiry first mark a bounty
 * refund-pending, then refundPending deletes it and returns the reward to its issuer, putting it
 * back as refund-pending if the payout cannot be made. Claims delete each selected active bounty
 * and pay only for those whose deletion succeeded. Two in-memory sets, one keyed by issuer UUID
 * and one by bounty id, turn away overlapping creations and refunds.
 */
package me.cydafen.flyingbounties.service;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.storage.Bounty;
import me.cydafen.flyingbounties.storage.BountyCreateRequest;
import me.cydafen.flyingbounties.storage.BountyReward;
import me.cydafen.flyingbounties.storage.BountyState;
import me.cydafen.flyingbounties.storage.BountyStorage;
import me.cydafen.flyingbounties.storage.ItemReward;
import me.cydafen.flyingbounties.storage.MoneyReward;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class BountyService {
	/**
	 * READY only marks that selectReward's checks passed; create never completes its future with
	 * it.
	 */
	public enum CreateStatus {
		READY, SUCCESS, PLAYER_NOT_FOUND, SELF_TARGET, NO_ITEM, INVALID_AMOUNT, AMOUNT_TOO_LOW,
		AMOUNT_TOO_HIGH, NOT_ENOUGH_MONEY, ITEM_CHANGED, LIMIT_REACHED, ALREADY_IN_PROGRESS, STORAGE_ERROR
	}

	/**
	 * REFUND_PENDING means the bounty left the active state but its reward was not returned in
	 * this call.
	 */
	public enum RemoveStatus {
		SUCCESS, NOT_FOUND, NO_PERMISSION, REFUND_PENDING, STORAGE_ERROR
	}

	private final PlayerBounty plugin;
	private final BountyStorage storage;
	private final EconomyService economy;
	private final BukkitMainThreadExecutor mainThread;
	private final BountyLimitResolver limitResolver = new BountyLimitResolver();
	private final MoneyAmountRules moneyAmountRules = new MoneyAmountRules();
	/**
	 * Holds an issuer from the in-progress check in create until finishCreation or the early
	 * release after selectReward; a second create for that issuer meanwhile gets
	 * ALREADY_IN_PROGRESS.
	 */
	private final Set<UUID> creationsInProgress = new HashSet<>();
	/**
	 * Bounty ids whose refund is running; a second refundPending for the same id completes false
	 * at once instead of paying twice.
	 */
	private final Set<Integer> refundsInProgress = ConcurrentHashMap.newKeySet();

	public BountyService(PlayerBounty plugin, BountyStorage storage, EconomyService economy) {
		this.plugin = plugin;
		this.storage = storage;
		this.economy = economy;
		this.mainThread = new BukkitMainThreadExecutor(plugin);
	}

	/**
	 * The cheap checks come before the issuer is added to creationsInProgress, so their early
	 * returns need no cleanup; every later path must release it, or the issuer could never create
	 * again.
	 */
	public CompletableFuture<CreateResult> create(Player issuer, OfflinePlayer target, String rewardInput) {
		if (!target.hasPlayedBefore() && !target.isOnline()) {
			return CompletableFuture.completedFuture(new CreateResult(CreateStatus.PLAYER_NOT_FOUND, null, null, 0));
		}
		if (issuer.getUniqueId().equals(target.getUniqueId())) {
			return CompletableFuture.completedFuture(new CreateResult(CreateStatus.SELF_TARGET, null, null, 0));
		}
		if (!creationsInProgress.add(issuer.getUniqueId())) {
			return CompletableFuture.completedFuture(new CreateResult(CreateStatus.ALREADY_IN_PROGRESS, null, null, 0));
		}

		// This only checks the balance or held item; nothing is taken until reserveReward, after
		// the limit check, so a LIMIT_REACHED result leaves the issuer untouched.
		RewardSelection selection = selectReward(issuer, rewardInput);
		if (selection.status() != CreateStatus.READY) {
			creationsInProgress.remove(issuer.getUniqueId());
			return CompletableFuture.completedFuture(new CreateResult(selection.status(), null, null, 0));
		}

		CompletableFuture<CreateResult> result = new CompletableFuture<>();
		storage.getBountiesByIssuer(issuer.getUniqueId(), issuer.getName()).whenComplete((bounties, failure) ->
				mainThread.execute(() -> {
					if (failure != null) {
						finishCreation(issuer, result, CreateResult.storageError());
						logFailure("Could not check the issuer bounty limit", failure);
						return;
					}

					int limit = resolveLimit(issuer);
					// The limit is inclusive of existing bounties: with a limit of 3 and 3 stored
					// bounties the result is LIMIT_REACHED carrying 3.
					if (bounties.size() >= limit) {
						finishCreation(issuer, result, new CreateResult(CreateStatus.LIMIT_REACHED, null, null, limit));
						return;
					}

					if (!reserveReward(issuer, selection.reward())) {
						// The failure status was chosen by selectReward: ITEM_CHANGED when the
						// held item no longer matches, NOT_ENOUGH_MONEY when the withdrawal fails.
						finishCreation(issuer, result, new CreateResult(selection.reserveFailure(), null, null, 0));
						return;
					}

					BountyCreateRequest request = new BountyCreateRequest(issuer.getUniqueId(), issuer.getName(),
							target.getUniqueId(), target.getName(), selection.reward(),
							Duration.ofMinutes(plugin.getPluginConfig().bounty.timeMinutes));
					storage.createBounty(request).whenComplete((bounty, createFailure) -> mainThread.execute(() -> {
						if (createFailure != null) {
							// The reward was already taken by reserveReward, so it is given back
							// before the storage error is reported.
							restoreReward(issuer, selection.reward());
							logFailure("Could not create bounty", createFailure);
							finishCreation(issuer, result, CreateResult.storageError());
							return;
						}
						finishCreation(issuer, result,
								new CreateResult(CreateStatus.SUCCESS, bounty, displayReward(selection.reward()), 0));
					}));
				}));
		return result;
	}

	/**
	 * Only ACTIVE bounties can be removed, any other state counts as NOT_FOUND, and the admin
	 * permission skips the issuer check.
	 */
	public CompletableFuture<RemoveResult> remove(Player actor, int id) {
		CompletableFuture<RemoveResult> result = new CompletableFuture<>();
		storage.getBounty(id).whenComplete((optional, failure) -> mainThread.execute(() -> {
			if (failure != null) {
				logFailure("Could not load bounty #" + id, failure);
				result.complete(new RemoveResult(RemoveStatus.STORAGE_ERROR, null));
				return;
			}
			if (optional.isEmpty() || optional.get().getState() != BountyState.ACTIVE) {
				result.complete(new RemoveResult(RemoveStatus.NOT_FOUND, null));
				return;
			}

			Bounty bounty = optional.get();
			boolean admin = actor.hasPermission("flyingbounties.admin");
			if (!admin && !bounty.isIssuedBy(actor.getUniqueId(), actor.getName())) {
				result.complete(new RemoveResult(RemoveStatus.NO_PERMISSION, bounty));
				return;
			}

			// Marking refund-pending first means a failed or refused refund leaves the bounty out
			// of the active set, and the caller gets REFUND_PENDING instead of SUCCESS.
			storage.markRefundPending(id).whenComplete((marked, markFailure) -> mainThread.execute(() -> {
				if (markFailure != null) {
					logFailure("Could not mark bounty refund as pending", markFailure);
					result.complete(new RemoveResult(RemoveStatus.STORAGE_ERROR, bounty));
					return;
				}
				if (!marked) {
					result.complete(new RemoveResult(RemoveStatus.NOT_FOUND, bounty));
					return;
				}

				refundPending(bounty.withState(BountyState.REFUND_PENDING))
						.whenComplete((refunded, refundFailure) -> mainThread.execute(() -> {
							if (refundFailure != null) {
								logFailure("Could not refund bounty #" + id, refundFailure);
								result.complete(new RemoveResult(RemoveStatus.REFUND_PENDING, bounty));
							} else {
								result.complete(new RemoveResult(refunded ? RemoveStatus.SUCCESS : RemoveStatus.REFUND_PENDING,
										bounty));
							}
						}));
			}));
		}));
		return result;
	}

	/**
	 * Self-kills pay nothing; the lookup callback runs on the thread that completed the storage
	 * future, and only the message and finalizeClaims are moved onto the main thread.
	 */
	public void claim(Player victim, Player killer) {
		if (killer.getUniqueId().equals(victim.getUniqueId())) {
			return;
		}

		storage.getBountiesByTarget(victim.getUniqueId()).whenComplete((matches, failure) -> {
			if (failure != null) {
				logFailure("Could not load bounties for a killed player", failure);
				return;
			}
			if (matches.isEmpty()) {
				return;
			}

			List<Bounty> selected = ClaimSelection.select(matches, killer.getUniqueId(), killer.getName(),
					plugin.getPluginConfig().bounty.stacked);
			// An empty selection from a non-empty match list means every bounty on the victim was
			// issued by the killer.
			if (selected.isEmpty()) {
				mainThread.execute(() -> killer.sendMessage(
						Colors.color(plugin.getMessageConfig().bounty.ownClaim)));
				return;
			}
			mainThread.execute(() -> finalizeClaims(victim, killer, selected));
		});
	}

	/**
	 * Each bounty is deleted only if still active; a false delete or a failure maps to null, so
	 * allOf never fails and join cannot throw. With 3 selected and one already gone, 2 are paid;
	 * with none paid the killer gets saveError.
	 */
	private void finalizeClaims(Player victim, Player killer, List<Bounty> selected) {
		List<CompletableFuture<Bounty>> finalized = selected.stream()
				.map(bounty -> storage.deleteActiveBounty(bounty.getId())
						.thenApply(deleted -> deleted ? bounty : null)
						.exceptionally(failure -> {
							logFailure("Could not finalize claimed bounty #" + bounty.getId(), failure);
							return null;
						}))
				.toList();
		CompletableFuture.allOf(finalized.toArray(CompletableFuture[]::new)).thenRun(() -> mainThread.execute(() -> {
			List<Bounty> paid = finalized.stream()
					.map(CompletableFuture::join)
					.filter(Objects::nonNull)
					.toList();
			if (paid.isEmpty()) {
				killer.sendMessage(Colors.color(plugin.getMessageConfig().bounty.saveError));
				return;
			}
			payoutClaimedBounties(victim, killer, paid);
		}));
	}

	/**
	 * Each expired bounty follows the same mark-then-refund path as remove, and the expiry
	 * broadcast only happens when the refund returned true.
	 */
	public void expireBounties() {
		storage.getExpiredBounties(Instant.now().toEpochMilli()).whenComplete((expired, failure) -> {
			if (failure != null) {
				logFailure("Could not load expired bounties", failure);
				return;
			}
			for (Bounty bounty : expired) {
				storage.markRefundPending(bounty.getId())
						.thenCompose(marked -> marked
								? refundPending(bounty.withState(BountyState.REFUND_PENDING))
								: CompletableFuture.completedFuture(false))
						.thenAccept(refunded -> mainThread.execute(() -> {
							if (refunded) {
								Bukkit.broadcast(Colors.color(plugin.getMessageConfig().bounty.expired,
										"%id%", String.valueOf(bounty.getId()), "%player%", bounty.getTargetName()));
							}
						}))
						.exceptionally(refundFailure -> {
							logFailure("Could not process expired bounty #" + bounty.getId(), refundFailure);
							return null;
						});
			}
		});
		// Started without waiting for the expiry chain, so both may reach the same bounty;
		// refundsInProgress makes the later attempt complete false.
		processPendingRefunds(null);
	}

	/**
	 * A null joinedPlayer retries every pending refund; otherwise only bounties issued by that
	 * player, which matters because item refunds need the issuer online.
	 */
	public void processPendingRefunds(Player joinedPlayer) {
		storage.getPendingRefunds().whenComplete((pending, failure) -> {
			if (failure != null) {
				logFailure("Could not load pending refunds", failure);
				return;
			}
			for (Bounty bounty : pending) {
				if (joinedPlayer != null && !isIssuer(bounty, joinedPlayer)) {
					continue;
				}
				refundPending(bounty).exceptionally(refundFailure -> {
					logFailure("Could not process pending refund for bounty #" + bounty.getId(), refundFailure);
					return false;
				});
			}
		});
	}

	/**
	 * The id is claimed on the main thread, and its release is attached to result so it happens on
	 * success, false and failure alike; true only when the row was deleted and the reward given.
	 */
	private CompletableFuture<Boolean> refundPending(Bounty bounty) {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		mainThread.execute(() -> {
			if (!refundsInProgress.add(bounty.getId())) {
				result.complete(false);
				return;
			}
			result.whenComplete((ignored, error) -> refundsInProgress.remove(bounty.getId()));
			storage.deleteBounty(bounty.getId()).whenComplete((deleted, failure) ->
					mainThread.execute(() -> finishRefund(bounty, deleted, failure, result)));
		});
		return result;
	}

	private void finishRefund(Bounty bounty, Boolean deleted, Throwable failure, CompletableFuture<Boolean> result) {
		if (failure != null) {
			result.completeExceptionally(failure);
			return;
		}
		// A delete that removed nothing means another path already took the bounty, so nothing is
		// paid.
		if (deleted == null || !deleted) {
			result.complete(false);
			return;
		}
		if (!giveReward(bounty)) {
			// The row is already gone, so it is written back as refund-pending to keep the reward
			// owed when the payout fails.
			storage.restoreBounty(bounty.withState(BountyState.REFUND_PENDING)).whenComplete((ignored, restoreFailure) -> {
				if (restoreFailure != null) {
					logFailure("Removed bounty #" + bounty.getId()
							+ " for a refund, but could not restore it after the payout failed", restoreFailure);
				}
				result.complete(false);
			});
			return;
		}
		result.complete(true);
	}

	/**
	 * Money is deposited to the issuer even when offline; an item refund fails while the issuer is
	 * offline.
	 */
	private boolean giveReward(Bounty bounty) {
		if (bounty.getReward() instanceof MoneyReward moneyReward) {
			return economy.deposit(findIssuer(bounty), moneyReward.amount());
		}

		Player issuer = findOnlineIssuer(bounty);
		if (issuer == null) {
			return false;
		}
		deliverItem(issuer, ((ItemReward) bounty.getReward()).item());
		return true;
	}

	/**
	 * Money from all bounties is summed into one deposit while items are delivered one by one; a
	 * failed deposit is only logged because the bounties are already deleted.
	 */
	private void payoutClaimedBounties(Player victim, Player killer, List<Bounty> bounties) {
		double money = 0;
		List<String> itemNames = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (Bounty bounty : bounties) {
			ids.add(String.valueOf(bounty.getId()));
			if (bounty.getReward() instanceof MoneyReward moneyReward) {
				money += moneyReward.amount();
			} else if (bounty.getReward() instanceof ItemReward itemReward) {
				deliverItem(killer, itemReward.item());
				itemNames.add(displayReward(itemReward));
			}
		}
		if (money > 0 && !economy.deposit(killer, money)) {
			plugin.getLogger().severe("Could not deposit claimed bounty reward to " + killer.getName());
		}

		String reward = money > 0 ? economy.format(money) : "";
		if (!itemNames.isEmpty()) {
			// With a money total and items DIAMOND x3 and a named sword, the text is the formatted
			// total, then " + ", then the item texts joined by ", ".
			reward = reward.isEmpty() ? String.join(", ", itemNames) : reward + " + " + String.join(", ", itemNames);
		}
		Bukkit.broadcast(Colors.color(plugin.getMessageConfig().bounty.complete, "%id%", String.join(",", ids),
				"%player%", victim.getName(), "%killer%", killer.getName(), "%amount%", reward));
	}

	/**
	 * "item" in any case selects the main-hand stack; anything else is parsed as money. With a
	 * minimum of 10, "5" gives AMOUNT_TOO_LOW, "NaN" parses but fails the finite check giving
	 * INVALID_AMOUNT, and "abc" throws and also gives INVALID_AMOUNT.
	 */
	private RewardSelection selectReward(Player issuer, String input) {
		if (input.equalsIgnoreCase("item")) {
			ItemStack item = issuer.getInventory().getItemInMainHand();
			if (item.getType() == Material.AIR || item.getAmount() <= 0) {
				return RewardSelection.failure(CreateStatus.NO_ITEM);
			}
			return RewardSelection.ready(new ItemReward(item), CreateStatus.ITEM_CHANGED);
		}

		try {
			double amount = Double.parseDouble(input);
			MoneyAmountRules.Violation violation = moneyAmountRules.check(amount,
					plugin.getPluginConfig().bounty.minimumMoney, plugin.getPluginConfig().bounty.maximumMoney);
			if (violation == MoneyAmountRules.Violation.INVALID) {
				return RewardSelection.failure(CreateStatus.INVALID_AMOUNT);
			} else if (violation == MoneyAmountRules.Violation.BELOW_MINIMUM) {
				return RewardSelection.failure(CreateStatus.AMOUNT_TOO_LOW);
			} else if (violation == MoneyAmountRules.Violation.ABOVE_MAXIMUM) {
				return RewardSelection.failure(CreateStatus.AMOUNT_TOO_HIGH);
			}

			if (!economy.has(issuer, amount)) {
				return RewardSelection.failure(CreateStatus.NOT_ENOUGH_MONEY);
			}
			return RewardSelection.ready(new MoneyReward(amount), CreateStatus.NOT_ENOUGH_MONEY);
		} catch (NumberFormatException exception) {
			return RewardSelection.failure(CreateStatus.INVALID_AMOUNT);
		}
	}

	/**
	 * Money is withdrawn; an item is taken only if the current main-hand stack is similar and
	 * holds at least the selected amount. Selecting 16 and holding 20 leaves 4.
	 */
	private boolean reserveReward(Player issuer, BountyReward reward) {
		if (reward instanceof MoneyReward moneyReward) {
			return economy.withdraw(issuer, moneyReward.amount());
		}

		ItemStack expected = ((ItemReward) reward).item();
		ItemStack current = issuer.getInventory().getItemInMainHand();
		if (!current.isSimilar(expected) || current.getAmount() < expected.getAmount()) {
			return false;
		}
		current.setAmount(current.getAmount() - expected.getAmount());
		// An amount of 0 clears the slot rather than leaving an empty stack.
		issuer.getInventory().setItemInMainHand(current.getAmount() > 0 ? current : null);
		return true;
	}

	private void restoreReward(Player issuer, BountyReward reward) {
		if (reward instanceof MoneyReward moneyReward) {
			if (!economy.deposit(issuer, moneyReward.amount())) {
				plugin.getLogger().severe("Could not restore withdrawn money to " + issuer.getName());
			}
			return;
		}
		deliverItem(issuer, ((ItemReward) reward).item());
	}

	/**
	 * addItem returns what did not fit; those leftovers are dropped at the player's feet so a full
	 * inventory loses nothing.
	 */
	private void deliverItem(Player player, ItemStack item) {
		player.getInventory().addItem(item).forEach((slot, leftover) ->
				player.getWorld().dropItemNaturally(player.getLocation(), leftover));
	}

	/**
	 * The stored issuer name is used only when no issuer UUID was stored.
	 */
	private OfflinePlayer findIssuer(Bounty bounty) {
		return bounty.getIssuerUuid() == null ? Bukkit.getOfflinePlayer(bounty.getIssuer())
				: Bukkit.getOfflinePlayer(bounty.getIssuerUuid());
	}

	private Player findOnlineIssuer(Bounty bounty) {
		return bounty.getIssuerUuid() == null ? Bukkit.getPlayerExact(bounty.getIssuer())
				: Bukkit.getPlayer(bounty.getIssuerUuid());
	}

	private boolean isIssuer(Bounty bounty, Player player) {
		return bounty.isIssuedBy(player.getUniqueId(), player.getName());
	}

	/**
	 * Only permissions granted with a true value are passed, so negated nodes cannot raise the
	 * limit.
	 */
	private int resolveLimit(Player player) {
		return limitResolver.resolve(plugin.getPluginConfig().bountyDefaultLimit,
				player.hasPermission("flyingbounties.limit.unlimited"),
				player.getEffectivePermissions().stream()
						.filter(PermissionAttachmentInfo::getValue)
						.map(PermissionAttachmentInfo::getPermission));
	}

	/**
	 * Items with a display name show it as legacy text; others show material and count, such as
	 * "DIAMOND x3".
	 */
	public String displayReward(BountyReward reward) {
		if (reward instanceof MoneyReward moneyReward) {
			return economy.format(moneyReward.amount());
		}

		ItemStack item = ((ItemReward) reward).item();
		if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
			return Colors.legacy(item.getItemMeta().displayName());
		}
		return item.getType().name() + " x" + item.getAmount();
	}

	/**
	 * The issuer is released before the future completes, so code reacting to the result can start
	 * another creation at once.
	 */
	private void finishCreation(Player issuer, CompletableFuture<CreateResult> result, CreateResult value) {
		creationsInProgress.remove(issuer.getUniqueId());
		result.complete(value);
	}

	/**
	 * One CompletionException layer is removed so the log shows the storage error itself.
	 */
	private void logFailure(String message, Throwable throwable) {
		Throwable cause = throwable instanceof CompletionException
				&& throwable.getCause() != null ? throwable.getCause() : throwable;
		plugin.getLogger().log(Level.SEVERE, message, cause);
	}

	public record CreateResult(CreateStatus status, Bounty bounty, String displayReward, int limit) {
		private static CreateResult storageError() {
			return new CreateResult(CreateStatus.STORAGE_ERROR, null, null, 0);
		}
	}

	public record RemoveResult(RemoveStatus status, Bounty bounty) {
	}

	// reserveFailure is reported when the selected reward can no longer be taken from the issuer
	private record RewardSelection(CreateStatus status, BountyReward reward, CreateStatus reserveFailure) {
		private static RewardSelection ready(BountyReward reward, CreateStatus reserveFailure) {
			return new RewardSelection(CreateStatus.READY, reward, reserveFailure);
		}

		/**
		 * reserveFailure just repeats status here; create returns before ever reading it for a
		 * failed selection.
		 */
		private static RewardSelection failure(CreateStatus status) {
			return new RewardSelection(status, null, status);
		}
	}
}
