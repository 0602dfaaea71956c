/*
 * Plugin entry point that wires the bounty system together and tears it down. onEnable loads and
 * validates the configs, finds a Vault economy, opens YAML or MySQL storage, then builds the
 * bounty service and menu on top of it. It registers the command executor and the listeners, and
 * schedules the repeating expiry check. If either of the first two steps fails, the plugin
 * disables itself before anything else is created. Commands, menu and messages call the config
 * getters at use time, so a reload swaps the texts they use without restarting anything.
 */
package me.cydafen.flyingbounties;

import java.io.File;
import java.util.logging.Level;

import me.cydafen.flyingbounties.commands.subcommands.PlayerBountyCommandCreate;
import me.cydafen.flyingbounties.commands.subcommands.PlayerBountyCommandHelp;
import me.cydafen.flyingbounties.commands.subcommands.PlayerBountyCommandMenu;
import me.cydafen.flyingbounties.commands.subcommands.PlayerBountyCommandReload;
import me.cydafen.flyingbounties.commands.subcommands.PlayerBountyCommandRemove;
import me.cydafen.flyingbounties.config.ConfigurationValidator;
import me.cydafen.flyingbounties.config.MenuConfig;
import me.cydafen.flyingbounties.config.MessageConfig;
import me.cydafen.flyingbounties.config.PluginConfig;
import me.cydafen.flyingbounties.libs.litecommands.LiteCommands;
import me.cydafen.flyingbounties.libs.okaeri.configs.OkaeriConfig;
import me.cydafen.flyingbounties.listeners.BountyListener;
import me.cydafen.flyingbounties.menusystem.BountyMenu;
import me.cydafen.flyingbounties.service.BountyService;
import me.cydafen.flyingbounties.service.EconomyService;
import me.cydafen.flyingbounties.storage.BountyStorage;
import me.cydafen.flyingbounties.storage.MySqlBountyStorage;
import me.cydafen.flyingbounties.storage.YamlBountyStorage;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class PlayerBounty extends JavaPlugin {

    /**
     * Replaced together by reloadConfigurations; they are null until the first load succeeds.
     */
    private PluginConfig pluginConfig;
    private MessageConfig messageConfig;
    private MenuConfig menuConfig;
    private BountyStorage storage;
    private BukkitTask expiryTask;

    @Override
    public void onEnable() {
        try {
            // A failure here returns before storage or the task exists, so onDisable's null checks
            // skip both.
            reloadConfigurations();
        } catch (RuntimeException exception) {
            getLogger().log(Level.SEVERE, "Invalid configuration, disabling", exception);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // load returns null when no plugin has registered an Economy provider with the services
        // manager.
        Economy economy = Bukkit.getServicesManager().load(Economy.class);
        if (economy == null) {
            getLogger().severe("No Vault economy found, disabling");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // Compared ignoring case; any value other than "mysql" selects the bounties.yml file in
        // the data folder.
        BountyStorage opened = pluginConfig.storageType.equalsIgnoreCase("mysql")
                ? new MySqlBountyStorage(pluginConfig.database)
                : new YamlBountyStorage(new File(getDataFolder(), "bounties.yml"));
        opened.init();
        // Assigned only after init returns, so a store that failed to open is never closed in
        // onDisable.
        storage = opened;
        BountyService bountyService = new BountyService(this, storage, new EconomyService(economy));
        BountyMenu menu = new BountyMenu(this, storage, bountyService);

        // One executor serves every subcommand; parse and permission failures come back through
        // commandFailed.
        getCommand("playerbounty").setExecutor(new LiteCommands(this::commandFailed,
                new PlayerBountyCommandHelp(this), new PlayerBountyCommandMenu(menu),
                new PlayerBountyCommandReload(this), new PlayerBountyCommandRemove(this, bountyService),
                new PlayerBountyCommandCreate(this, bountyService)));
        Bukkit.getPluginManager().registerEvents(new BountyListener(bountyService), this);
        Bukkit.getPluginManager().registerEvents(menu, this);

        // Seconds become ticks at 20 per second, so 300 seconds gives 6000 ticks, used as both the
        // first delay and the period.
        long interval = pluginConfig.expireCheckIntervalSeconds * 20L;
        // Runs asynchronously, so expireBounties executes off the server thread.
        expiryTask = Bukkit.getScheduler().runTaskTimerAsynchronously(this, bountyService::expireBounties, interval, interval);
    }

    @Override
    public void onDisable() {
        if (expiryTask != null) {
            expiryTask.cancel();
        }
        if (storage != null) {
            // join blocks shutdown until the storage's close future completes, letting queued
            // storage work finish first.
            storage.close().join();
        }
    }

    /**
     * Loads and validates all three files before any replaces the one in use, so a failure
     * leaves the old configs in force.
     */
    public void reloadConfigurations() {
        PluginConfig plugin = load(new PluginConfig(), "config.yml");
        MessageConfig messages = load(new MessageConfig(), "messages.yml");
        MenuConfig menu = load(new MenuConfig(), "menu.yml");
        // Only the plugin and menu configs go to the validator; a throw here leaves the current
        // fields untouched.
        ConfigurationValidator.validate(plugin, menu);
        pluginConfig = plugin;
        messageConfig = messages;
        menuConfig = menu;
    }

    /**
     * Fills the given instance from the named file in the data folder and hands it back typed as
     * the caller's class.
     */
    private <T extends OkaeriConfig> T load(T config, String fileName) {
        config.load(new File(getDataFolder(), fileName));
        return config;
    }

    // Messages are read when the failure happens, so a reload applies.
    private void commandFailed(CommandSender sender, LiteCommands.Failure failure) {
        // The switch names every Failure constant, so it needs no default branch.
        sender.sendMessage(Colors.color(switch (failure) {
            case NO_PERMISSION -> messageConfig.noPermissions;
            case NOT_A_PLAYER -> messageConfig.notAPlayer;
            case INVALID_USAGE -> messageConfig.invalidUsage;
            case WRONG_NUMBER -> messageConfig.wrongNumber;
        }));
    }

    /**
     * Callers that read these each time see a reload; a reference kept from earlier still points
     * at the old config.
     */
    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public MessageConfig getMessageConfig() {
        return messageConfig;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }
}
