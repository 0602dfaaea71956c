/*
 * Reloads the plugin's configurations and reports the outcome to whoever ran the command, console
 * or player. A runtime exception from the reload is logged with its stack trace and answered with
 * the configured failure message, so it does not reach the command framework.
 */
package me.cydafen.flyingbounties.commands.subcommands;

import java.util.logging.Level;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;

import org.bukkit.command.CommandSender;

@Command(name = "playerbounty reload")
@Permission("flyingbounties.reload")
public class PlayerBountyCommandReload {

    private final PlayerBounty plugin;

    public PlayerBountyCommandReload(PlayerBounty plugin) {
        this.plugin = plugin;
    }

    @Execute
    public void execute(@Context CommandSender sender) {
        String msg;
        try {
            plugin.reloadConfigurations();
            // Read after the reload, so a successful reload answers with the newly loaded text.
            msg = plugin.getMessageConfig().pluginReloaded;
        } catch (RuntimeException exception) {
            plugin.getLogger().log(Level.WARNING, "Could not reload configuration", exception);
            msg = plugin.getMessageConfig().reloadFailed;
        }
        // A message may span several lines, and each newline-separated segment is colored and sent
        // as its own message.
        for (String line : msg.split("\n")) {
            sender.sendMessage(Colors.color(line));
        }
    }
}
