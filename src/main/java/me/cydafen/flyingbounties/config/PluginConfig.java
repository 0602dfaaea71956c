/*
 * Main settings: storage backend, database connection, general settings, expiry check interval,
 * default per-player limit and bounty limits, each an OkaeriConfig field whose initial value is
 * its default. @Comment text is written beside keys in the file. ConfigurationValidator.validate
 * checks storage type, interval, limit, bounty time and money range, timezone, port, pool size,
 * timeout and table prefix. Credentials, locale, SSL, update checks, metrics and stacking are not
 * checked there.
 */
package me.cydafen.flyingbounties.config;

import me.cydafen.flyingbounties.libs.okaeri.configs.OkaeriConfig;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.Comment;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.CustomKey;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.Header;
import me.cydafen.flyingbounties.libs.okaeri.configs.annotation.Headers;

/**
 * Banner lines written above the settings; they carry no values.
 */
@Headers({
        @Header("####################################################"),
        @Header("#                                                  #"),
        @Header("#   Author: Sample Author                          #"),
        @Header("#   If you need help, join to discord              #"),
        @Header("#   server: https://support.example/invite         #"),
        @Header("#                                                  #"),
        @Header("####################################################")
})
public class PluginConfig extends OkaeriConfig {
    @Comment("Type of saving data: 'yaml' or 'mysql'. MySQL requires a restart after connection changes.")
    @CustomKey("storage-type")
    public String storageType = "yaml";
    // Validated even when storage-type is yaml.
    public DatabaseSection database = new DatabaseSection();
    public SettingsSection settings = new SettingsSection();
    @CustomKey("expire-check-interval-seconds")
    public long expireCheckIntervalSeconds = 60L;
    @CustomKey("bounty-default-limit")
    public int bountyDefaultLimit = 3;

    @CustomKey("Bounty")
    public BountySection bounty = new BountySection();

    public static class DatabaseSection extends OkaeriConfig {
        public String host = "localhost";
        /**
         * Must lie in 1 to 65535.
         */
        public int port = 3306;
        public String database = "minecraft";
        public String username = "root";
        public String password = "";
        @CustomKey("table-prefix")
        public String tablePrefix = "fb_";
        @CustomKey("use-ssl")
        public boolean useSsl = false;
        @CustomKey("maximum-pool-size")
        public int maximumPoolSize = 5;
        @CustomKey("connection-timeout-millis")
        public long connectionTimeoutMillis = 10_000L;
    }

    public static class SettingsSection extends OkaeriConfig {
        public String locale = "en";
        /**
         * Must be an id that ZoneId.of accepts.
         */
        public String timezone = "Europe/Warsaw";
        @CustomKey("check-for-updates")
        public boolean checkForUpdates = true;
        public boolean metrics = true;
    }

    public static class BountySection extends OkaeriConfig {
        @Comment("Time in minutes")
        @CustomKey("Time")
        public int timeMinutes = 1440;

        @Comment("If there are several bounties on player, should all be completed on kill = true or one by one (false)?")
        @CustomKey("Stacked")
        public boolean stacked = true;

        @Comment("Smallest and largest accepted money bounty. Item bounties ignore these limits.")
        @CustomKey("minimum-money")
        public double minimumMoney = 1.0D;

        @CustomKey("maximum-money")
        public double maximumMoney = 1_000_000_000.0D;
    }
}
