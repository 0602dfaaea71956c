/*
 * Checks three rule pieces without a server. It covers how BountyLimitResolver picks a creation
 * limit from permission names, that ConfigurationValidator rejects each of several broken
 * settings, and which active bounties ClaimSelection picks for a kill.
 */
package me.cydafen.flyingbounties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import me.cydafen.flyingbounties.config.ConfigurationValidator;
import me.cydafen.flyingbounties.config.MenuConfig;
import me.cydafen.flyingbounties.config.PluginConfig;
import me.cydafen.flyingbounties.service.BountyLimitResolver;
import me.cydafen.flyingbounties.service.ClaimSelection;
import me.cydafen.flyingbounties.storage.Bounty;
import me.cydafen.flyingbounties.storage.BountyState;
import me.cydafen.flyingbounties.storage.MoneyReward;

import org.junit.jupiter.api.Test;

/** The rules under the create, claim and start jobs. */
class RulesTest {
    @Test
    void limitResolverAndValidatorRules() {
        BountyLimitResolver resolver = new BountyLimitResolver();
        // With true the limit is Integer.MAX_VALUE, whatever permissions are held.
        assertEquals(Integer.MAX_VALUE, resolver.resolve(3, true, Stream.of("flyingbounties.limit.5")));
        // The highest valid number wins, so 5 and 7 give 7. The negative value and the other
        // prefix are ignored.
        assertEquals(7, resolver.resolve(3, false, Stream.of("flyingbounties.limit.5", "flyingbounties.limit.7",
                "flyingbounties.limit.-9", "other.limit.9")));
        // A suffix that is not a number is ignored, so the default of 3 stays.
        assertEquals(3, resolver.resolve(3, false, Stream.of("flyingbounties.limit.unlimited")));

        // Each case breaks one setting: an unknown storage type, a NaN minimum, a maximum under
        // the minimum, an unknown time zone, a semicolon in the table prefix, a menu size of 10,
        // or an unknown material.
        for (BiConsumer<PluginConfig, MenuConfig> broken : List.<BiConsumer<PluginConfig, MenuConfig>>of(
                (config, menu) -> config.storageType = "json",
                (config, menu) -> config.bounty.minimumMoney = Double.NaN,
                (config, menu) -> config.bounty.maximumMoney = 0.5,
                (config, menu) -> config.settings.timezone = "Mars/Base",
                (config, menu) -> config.database.tablePrefix = "fb;",
                (config, menu) -> menu.menu.size = 10,
                (config, menu) -> menu.menu.controls.get("next").material = "NOT_AN_ITEM")) {
            PluginConfig config = new PluginConfig();
            MenuConfig menu = new MenuConfig();
            // Validating the untouched defaults first shows they pass, so the later throw can only
            // come from the one broken setting.
            ConfigurationValidator.validate(config, menu);
            broken.accept(config, menu);
            assertThrows(IllegalArgumentException.class, () -> ConfigurationValidator.validate(config, menu));
        }
    }

    @Test
    void claimSkipsTheKillersOwnAndTakesTheOldestUnlessStacked() {
        UUID killer = UUID.randomUUID();
        List<Bounty> active = List.of(bounty(1, killer, 0), bounty(2, UUID.randomUUID(), 20), bounty(3, UUID.randomUUID(), 10));
        // Bounty 1 is the killer's own and is skipped. With stacking the other two are claimed in
        // list order; without it only the oldest is claimed, which is #3, created at 10 ms, before
        // #2 at 20 ms.
        assertEquals(List.of(active.get(1), active.get(2)), ClaimSelection.select(active, killer, "Killer", true));
        assertEquals(List.of(active.get(2)), ClaimSelection.select(active, killer, "Killer", false));
    }

    private static Bounty bounty(int id, UUID issuer, long created) {
        return new Bounty(id, issuer, "Issuer", "Target", UUID.randomUUID(), new MoneyReward(10),
                Instant.ofEpochMilli(created), Instant.ofEpochMilli(created + 1), BountyState.ACTIVE);
    }
}
