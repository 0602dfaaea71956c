/*
 * Sends the configured help text to a player, one chat message per configured line, read from the
 * plugin's current message config on each run.
 */
package me.cydafen.flyingbounties.commands.subcommands;

import me.cydafen.flyingbounties.Colors;
import me.cydafen.flyingbounties.PlayerBounty;
import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;

import org.bukkit.entity.Player;

@Command(name = "playerbounty help")
@Permission("flyingbounties.help")
public class PlayerBountyCommandHelp {

    private final PlayerBounty plugin;

    public PlayerBountyCommandHelp(PlayerBounty plugin) {
        this.plugin = plugin;
    }

    @Execute
    public void execute(@Context Player player) {
        // Each help entry is colored and sent separately, in list order; an empty list sends
        // nothing.
        plugin.getMessageConfig().help.forEach(line -> player.sendMessage(Colors.color(line)));
    }
}
