/*
 * Checks a loaded plugin config and menu config for values the rest of the plugin cannot work
 * with. On the first bad value it throws an IllegalArgumentException that names the key path.
 * validate runs the top-level checks in a fixed order, then hands off to the timezone, database
 * and menu helpers, and the menu helper goes on to check each item. Only a compiled pattern is
 * kept, so each call reports at most one problem.
 */
package me.cydafen.flyingbounties.config;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Material;

public final class ConfigurationValidator {
    /**
     * Used with matches(), so the whole string must be one or more ASCII letters, digits or
     * underscores: "fb_" passes, while "fb-" and the empty string fail.
     */
    private static final Pattern TABLE_PREFIX = Pattern.compile("[A-Za-z0-9_]+");

    private ConfigurationValidator() { }

    /**
     * Assumes config, menuConfig and their nested sections are non-null; a null section surfaces
     * as NullPointerException rather than IllegalArgumentException.
     */
    public static void validate(PluginConfig config, MenuConfig menuConfig) {
        String storage = config.storageType;
        // Case-insensitive, so "MySQL" and "YAML" are accepted; null is rejected.
        boolean supportedStorage = storage != null && (storage.equalsIgnoreCase("yaml") || storage.equalsIgnoreCase("mysql"));
        if (!supportedStorage) throw new IllegalArgumentException("storage-type must be 'yaml' or 'mysql'");
        if (config.expireCheckIntervalSeconds <= 0) throw new IllegalArgumentException("expire-check-interval-seconds must be greater than zero");
        // Zero passes this check; only negative limits are refused.
        if (config.bountyDefaultLimit < 0) throw new IllegalArgumentException("bounty-default-limit cannot be negative");
        if (config.bounty.timeMinutes <= 0) throw new IllegalArgumentException("Bounty.Time must be greater than zero");
        // isFinite comes first because NaN <= 0 is false, so a NaN minimum would slip past the
        // range test alone; infinities are refused the same way.
        if (!Double.isFinite(config.bounty.minimumMoney) || config.bounty.minimumMoney <= 0) throw new IllegalArgumentException("Bounty.minimum-money must be greater than zero");
        // Compared against the minimum already checked above; equal values pass, e.g. 5.0 and 5.0.
        if (!Double.isFinite(config.bounty.maximumMoney) || config.bounty.maximumMoney < config.bounty.minimumMoney) throw new IllegalArgumentException("Bounty.maximum-money must be greater than or equal to Bounty.minimum-money");
        validateTimezone(config.settings.timezone);
        // The database section is checked whatever storage type was chosen.
        validateDatabase(config.database);
        validateMenu(menuConfig.menu);
    }

    private static void validateTimezone(String timezone) {
        // ZoneId.of throws NullPointerException for null and DateTimeException for unknown or
        // malformed ids; both are rewrapped so callers see one exception type.
        try { ZoneId.of(timezone); } catch (DateTimeException | NullPointerException exception) { throw new IllegalArgumentException("settings.timezone is not a valid time zone", exception); }
    }

    private static void validateDatabase(PluginConfig.DatabaseSection database) {
        // Inclusive TCP port range.
        if (database.port < 1 || database.port > 65535) throw new IllegalArgumentException("database.port must be between 1 and 65535");
        if (database.maximumPoolSize <= 0) throw new IllegalArgumentException("database.maximum-pool-size must be greater than zero");
        // 249 is rejected, 250 accepted.
        if (database.connectionTimeoutMillis < 250) throw new IllegalArgumentException("database.connection-timeout-millis must be at least 250");
        if (database.tablePrefix == null || !TABLE_PREFIX.matcher(database.tablePrefix).matches())
            throw new IllegalArgumentException("database.table-prefix may contain only letters, numbers and underscores");
    }

    private static void validateMenu(MenuConfig.MenuSection menu) {
        // Only 9, 18, 27, 36, 45 and 54 pass, i.e. one to six rows of nine.
        if (menu.size < 9 || menu.size > 54 || menu.size % 9 != 0) throw new IllegalArgumentException("menu.size must be divisible by 9 and between 9 and 54");
        // Only the first bounty slot is bounded here; how many slots follow it is not checked.
        if (menu.items.bounties.slotStart < 0 || menu.items.bounties.slotStart >= menu.size) throw new IllegalArgumentException("menu.items.bounties.slot-start is outside the menu");
        validateMenuItems("menu.controls", menu.controls, menu.size);
        validateMenuItems("menu.custom", menu.custom, menu.size);
    }

    private static void validateMenuItems(String path, Map<String, MenuConfig.MenuItem> items, int menuSize) {
        for (Map.Entry<String, MenuConfig.MenuItem> entry : items.entrySet()) {
            // itemPath names the entry in errors, e.g. "menu.controls.prev".
            MenuConfig.MenuItem item = entry.getValue(); String itemPath = path + "." + entry.getKey();
            if (item.slot < 0 || item.slot >= menuSize) throw new IllegalArgumentException(itemPath + ".slot is outside the menu");
            // A null name is refused before the Bukkit lookup, which returns null for names it
            // cannot resolve.
            if (item.material == null || Material.matchMaterial(item.material) == null)
                throw new IllegalArgumentException(itemPath + ".material is not a valid Bukkit material");
        }
    }
}
