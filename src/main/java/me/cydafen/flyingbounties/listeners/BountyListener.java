/*
 * Connects player events to BountyService: a player kill hands victim and killer to claim, and
 * every join asks for that player's pending refunds.
 */
package me.cydafen.flyingbounties.listeners;

import me.cydafen.flyingbounties.service.BountyService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * A kill by another player claims the bounties on the victim; a join pays the refunds waiting.
 */
public final class BountyListener implements Listener {

    private final BountyService bountyService;

    public BountyListener(BountyService bountyService) {
        this.bountyService = bountyService;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // getKiller is null when no player caused the death, so environment and mob deaths claim
        // nothing.
        if (killer != null) {
            bountyService.claim(victim, killer);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Called on every join, whether or not refunds are waiting for the player.
        bountyService.processPendingRefunds(event.getPlayer());
    }
}
