/*
 * Holds every player-facing message as an OkaeriConfig; each @CustomKey gives the key written to
 * the file. The top level covers general command replies and the help text, and the nested Bounty
 * section groups messages about creating, claiming, expiring and removing bounties. Texts use &
 * formatting codes and %name% tokens. Nothing in this class replaces those tokens, so any code
 * that sends a message must supply the values. Changing a key renames it in the file, and values
 * saved under the old key are no longer read into the field.
 */
package me.cydafen.flyingbounties.config;

import java.util.List;

import me.cydafen.flyingbounties.libs.okaeri.configs.OkaeriConfig;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.CustomKey;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.Header;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.Headers;

/**
 * Banner lines written at the top of the file; they carry no values.
 */
@Headers({
        @Header("####################################################"),
        @Header("#                                                  #"),
        @Header("#   FlyingBounties - Messages Configuration        #"),
        @Header("#                                                  #"),
        @Header("####################################################")
})
public class MessageConfig extends OkaeriConfig {

    @CustomKey("Not_A_Player_Message")
    public String notAPlayer = "&c> &fYou must be a player to use this command!";

    // %player% is the only token.
    @CustomKey("Player_Not_Found")
    public String playerNotFound = "&c> &fPlayer %player% not found!";

    @CustomKey("No_Permissions")
    public String noPermissions = "&c> &fYou do not have permission to do that!";

    @CustomKey("Plugin_Reloaded")
    public String pluginReloaded = "&a> &fFlyingBounties has been reloaded!";

    // No tokens; the text points the reader to the server log.
    @CustomKey("Reload_Failed")
    public String reloadFailed = "&c> &fReload failed. Check the server log and configuration.";

    @CustomKey("Wrong_Number")
    public String wrongNumber = "&c> &fYou have provided an invalid number!";

    @CustomKey("Invalid_Usage")
    public String invalidUsage = "&c> &fInvalid command usage!";

    // Two tokens, %version% and %url%.
    @CustomKey("Update_Available")
    public String updateAvailable = "&7[&2FlyingBounties&7] &fVersion &2%version% &fis available: &b%url%";

    // Each element is one output line, and the empty strings give blank lines. List.of is
    // unmodifiable and cannot hold null elements. The usage lines describe the command syntax but
    // are only text, so editing them changes nothing about how commands parse.
    @CustomKey("Help")
    public List<String> help = List.of(
            "&8&m------------------------------------------",
            "",
            "&7• &6/playerbounty help &8- &fShow this help screen",
            "&7• &6/playerbounty create <player> <price> &8- &fPlace a bounty (money)",
            "&7• &6/playerbounty create <player> item &8- &fPlace a bounty (item in hand)",
            "&7• &6/playerbounty remove <id> &8- &fRemove a bounty (issuer or admin)",
            "&7• &6/playerbounty &8- &fOpen the graphical bounty menu",
            "",
            "&8&m------------------------------------------"
    );

    // Its fields are nested under the "Bounty" key rather than sitting at the top level.
    @CustomKey("Bounty")
    public BountySection bounty = new BountySection();

    public static class BountySection extends OkaeriConfig {
        @CustomKey("Self_Not_Allowed")
        public String selfNotAllowed = "&c> &fYou cannot create a bounty on yourself!";

        /**
         * Four tokens: %id%, %player%, %killer% and %amount%.
         */
        @CustomKey("Complete")
        public String complete = "&e> &fBounty #%id% on &6%player%&e was claimed by &6%killer%&e! Reward: &6%amount%&e.";

        /**
         * The money variant uses %price%; the item variant below uses %item% instead.
         */
        @CustomKey("Created")
        public String created = "&e> &fYou created a bounty on &6%player%&f for &a%price%";

        @CustomKey("Created_Item")
        public String createdItem = "&e> &fYou created a bounty on &6%player%&f. Reward: &a%item%";

        @CustomKey("Not_Enough_Money")
        public String notEnoughMoney = "&c> &fYou do not have enough money.";

        /**
         * %min% is the token; PluginConfig.bounty.minimumMoney holds the lower bound, which
         * validation requires to be finite and above zero.
         */
        @CustomKey("Amount_Too_Low")
        public String amountTooLow = "&c> &fThe minimum bounty is &a%min%&f.";

        /**
         * %max% pairs with PluginConfig.bounty.maximumMoney, which validation keeps at or above
         * the minimum.
         */
        @CustomKey("Amount_Too_High")
        public String amountTooHigh = "&c> &fThe maximum bounty is &a%max%&f.";

        @CustomKey("Own_Claim")
        public String ownClaim = "&c> &fYou cannot claim a bounty you created.";

        /**
         * Tokens %id% and %player%; the text states that the reward was refunded.
         */
        @CustomKey("Expired")
        public String expired = "&e> &fBounty #%id% on &6%player% &fexpired and was refunded.";

        @CustomKey("Save_Error")
        public String saveError = "&c> &fThe bounty storage operation failed. Check the server log.";

        /**
         * The broadcast forms add %issuer% to the tokens of the personal messages.
         */
        @CustomKey("Create_Broadcast")
        public String createBroadcast = "&e> &f%issuer% created a bounty on &6%player% &ffor &a%price%";

        @CustomKey("Create_Broadcast_Item")
        public String createBroadcastItem = "&e> &f%issuer% created a bounty on &6%player%&f! Reward: &a%item%";

        @CustomKey("Not_Found")
        public String notFound = "&c> &fBounty #%id% was not found.";

        @CustomKey("Removed")
        public String removed = "&a> &fRemoved bounty #%id% on &6%player%&f.";

        /**
         * Three tokens: %id%, %player% and %issuer%.
         */
        @CustomKey("Remove_Broadcast")
        public String removeBroadcast = "&e> &fBounty #%id% on &6%player% &fwas removed by &6%issuer%&f.";

        @CustomKey("Refunded")
        public String refunded = "&a> &fThe reward was returned to &6%issuer%&f.";

        /**
         * %limit%; the default per-player figure lives in PluginConfig.bountyDefaultLimit.
         */
        @CustomKey("Limit_Reached")
        public String limitReached = "&c> &fYou have reached the active bounty limit: %limit%.";

        @CustomKey("No_Item")
        public String noItem = "&c> &fYou must hold an item in your main hand.";

        /**
         * No tokens; the text tells the player creation was cancelled because the held item
         * changed.
         */
        @CustomKey("Item_Changed")
        public String itemChanged = "&c> &fThe item in your hand changed. Bounty creation was cancelled.";

        /**
         * No tokens.
         */
        @CustomKey("Already_In_Progress")
        public String alreadyInProgress = "&c> &fYour previous bounty creation is still in progress.";

        /**
         * Tokens %id% and %issuer%; the text says the reward goes back when the issuer joins.
         */
        @CustomKey("Refund_Pending")
        public String refundPending = "&e> &fBounty #%id% was removed. The reward will be returned when %issuer% joins.";
    }
}
