/*
 * Opens the shared bounty menu for a player, whether they type the bare root command or its menu
 * subcommand.
 */
package me.cydafen.flyingbounties.commands.subcommands;

import me.cydafen.flyingbounties.libs.litecommands.annotations.command.Command;
import me.cydafen.flyingbounties.libs.litecommands.annotations.context.Context;
import me.cydafen.flyingbounties.libs.litecommands.annotations.execute.Execute;
import me.cydafen.flyingbounties.libs.litecommands.annotations.permission.Permission;
import me.cydafen.flyingbounties.menusystem.BountyMenu;

import org.bukkit.entity.Player;

@Command(name = "playerbounty")
@Permission("flyingbounties.menu")
public class PlayerBountyCommandMenu {

    private final BountyMenu menu;

    /**
     * Both handlers use this one BountyMenu instance, so the two command forms behave identically.
     */
    public PlayerBountyCommandMenu(BountyMenu menu) {
        this.menu = menu;
    }

    /**
     * Runs when nothing follows the root command name.
     */
    @Execute
    public void executeRoot(@Context Player player) {
        menu.open(player);
    }

    /**
     * Explicit form of the root command; it must stay in step with executeRoot.
     */
    @Execute(name = "menu")
    public void executeMenu(@Context Player player) {
        menu.open(player);
    }
}
