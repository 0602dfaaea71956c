/*
 * Handles the remove subcommand by asking BountyService to remove the bounty with the given id on
 * the player's behalf. Once the asynchronous result arrives, its status picks one configured
 * reply. Only a successful removal also confirms a refund to the bounty's issuer and broadcasts
 * the removal.
 */
package me.cydafen.flyingbounties.commands.subcommands;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.config.MessageConfig;
import me.cydafen.flyingbounties.libs.litecommands.annotations.argument.Arg;
import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;
import me.cydafen.flyingbounties.service.BountyService;
import me.cydafen.flyingbounties.storage.Bounty;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@Command(name = "playerbounty remove")
@Permission("flyingbounties.remove")
public final class PlayerBountyCommandRemove {

    private final PlayerBounty plugin;
    private final BountyService bountyService;

    public PlayerBountyCommandRemove(PlayerBounty plugin, BountyService bountyService) {
        this.plugin = plugin;
        this.bountyService = bountyService;
    }

    /**
     * The reply runs in the future's completion callback, on whichever thread completes it, or
     * right away if the future is already done.
     */
    @Execute
    public void execute(@Context Player player, @Arg("id") int id) {
        bountyService.remove(player, id).thenAccept(result -> {
            // Fetched inside the callback, so replies use the message config held when the removal
            // completes.
            MessageConfig messages = plugin.getMessageConfig();
            switch (result.status()) {
                case NOT_FOUND -> player.sendMessage(
                        Colors.color(messages.bounty.notFound, "%id%", String.valueOf(id)));
                case NO_PERMISSION -> player.sendMessage(Colors.color(messages.noPermissions));
                case STORAGE_ERROR -> player.sendMessage(Colors.color(messages.bounty.saveError));
                // This status still carries the bounty, and its issuer name fills the message.
                case REFUND_PENDING -> player.sendMessage(Colors.color(messages.bounty.refundPending,
                        "%id%", String.valueOf(id), "%issuer%", result.bounty().getIssuer()));
                case SUCCESS -> {
                    Bounty bounty = result.bounty();
                    player.sendMessage(Colors.color(messages.bounty.removed,
                            "%id%", String.valueOf(id), "%player%", bounty.getTargetName()));
                    player.sendMessage(Colors.color(messages.bounty.refunded,
                            "%issuer%", bounty.getIssuer()));
                    // In the broadcast, %issuer% is the name of the player who removed the bounty,
                    // not the original issuer named in the refund line above.
                    Bukkit.broadcast(Colors.color(messages.bounty.removeBroadcast,
                            "%id%", String.valueOf(id), "%player%", bounty.getTargetName(),
                            "%issuer%", player.getName()));
                }
                // Any other status sends the player no reply.
                default -> {
                }
            }
        });
    }
}
