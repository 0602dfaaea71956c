/*
 * Handles the create subcommand: it looks the target up by name and passes the raw reward text to
 * BountyService.create. When the asynchronous result arrives, its status is mapped to a message,
 * and the placeholders are filled from the result and the current plugin config. The reply goes to
 * the issuer, and on success a second message is broadcast to the server.
 */
package me.cydafen.flyingbounties.commands.subcommands;

import java.util.Objects;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.config.MessageConfig;
import me.cydafen.flyingbounties.libs.litecommands.annotations.argument.Arg;
import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;
import me.cydafen.flyingbounties.service.BountyService;
import me.cydafen.flyingbounties.storage.MoneyReward;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Binds this class to "playerbounty create" and requires flyingbounties.create to run it.
 */
@Command(name = "playerbounty create")
@Permission("flyingbounties.create")
public final class PlayerBountyCommandCreate {

    private final PlayerBounty plugin;
    private final BountyService bountyService;

    public PlayerBountyCommandCreate(PlayerBounty plugin, BountyService bountyService) {
        this.plugin = plugin;
        this.bountyService = bountyService;
    }

    /**
     * The reward is an amount of money, or "item" for the stack in the main hand.
     */
    @Execute
    public void execute(@Context Player player, @Arg("player") String targetName, @Arg("reward") String rewardInput) {
        // The reward text is passed through unparsed; the service decides between an amount and
        // "item".
        bountyService.create(player, Bukkit.getOfflinePlayer(targetName), rewardInput).thenAccept(result -> {
            // Messages are read when the result arrives, so a reload in between uses the fresh texts.
            MessageConfig messages = plugin.getMessageConfig();
            MessageConfig.BountySection bounty = messages.bounty;
            // Every CreateStatus is named; READY yields null, which sends nothing.
            String reply = switch (result.status()) {
                case PLAYER_NOT_FOUND -> messages.playerNotFound;
                case SELF_TARGET -> bounty.selfNotAllowed;
                case NO_ITEM -> bounty.noItem;
                case INVALID_AMOUNT -> messages.wrongNumber;
                case AMOUNT_TOO_LOW -> bounty.amountTooLow;
                case AMOUNT_TOO_HIGH -> bounty.amountTooHigh;
                case NOT_ENOUGH_MONEY -> bounty.notEnoughMoney;
                case ITEM_CHANGED -> bounty.itemChanged;
                case LIMIT_REACHED -> bounty.limitReached;
                case ALREADY_IN_PROGRESS -> bounty.alreadyInProgress;
                case STORAGE_ERROR -> bounty.saveError;
                // SUCCESS always carries a bounty, and its reward type picks the item or money
                // text.
                case SUCCESS -> result.bounty().isItemReward() ? bounty.createdItem : bounty.created;
                case READY -> null;
            };
            if (reply == null) {
                return;
            }
            // Uses the stored target name when a bounty exists, otherwise the name as typed.
            String target = result.bounty() != null ? result.bounty().getTargetName() : targetName;
            // A null displayReward becomes an empty string, so %price% and %item% never print
            // "null".
            String reward = Objects.toString(result.displayReward(), "");
            // One array serves both the reply and the broadcast. The min and max are formatted as
            // money rewards, so they read like %price%.
            String[] placeholders = {"%player%", target, "%price%", reward, "%item%", reward,
                    "%min%", bountyService.displayReward(new MoneyReward(plugin.getPluginConfig().bounty.minimumMoney)),
                    "%max%", bountyService.displayReward(new MoneyReward(plugin.getPluginConfig().bounty.maximumMoney)),
                    "%limit%", String.valueOf(result.limit()), "%issuer%", player.getName()};
            player.sendMessage(Colors.color(reply, placeholders));
            // Only a successful creation is broadcast; every other status just replies to the
            // issuer.
            if (result.status() == BountyService.CreateStatus.SUCCESS) {
                Bukkit.broadcast(Colors.color(result.bounty().isItemReward() ? bounty.createBroadcastItem : bounty.createBroadcast,
                        placeholders));
            }
        });
    }
}
