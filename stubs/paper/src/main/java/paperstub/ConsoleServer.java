// The host's part of the stand-in: loads a plugin, registers an in-memory Vault economy and runs console lines.
package paperstub;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer {
    public static ConsoleServer current;
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    public final ServicesManager servicesManager = new ServicesManager();
    public final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final MemoryEconomy economy = new MemoryEconomy();
    private final Consumer<String> out;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }

        public boolean hasPermission(String node) {
            return true;
        }
    };

    /** Loads and enables the plugin whose plugin.yml the loader finds; its data folder is root/plugins/NAME. */
    @SuppressWarnings("unchecked")
    public ConsoleServer(File root, ClassLoader loader, Consumer<String> out) throws Exception {
        this.out = out;
        current = this;
        servicesManager.register(Economy.class, economy);
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((node, permission) -> permissionDefaults.put(node.toLowerCase(), String.valueOf(permission.get("default"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name), ((Map<String, Object>) description.get("commands")).keySet());
        onMainThread(() -> {
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + name, exception);
                pluginManager.disablePlugin(plugin);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ConsoleServer.class.getClassLoader());
        ConsoleServer server = new ConsoleServer(new File("."), loader, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (Exception exception) {
                print("[console] cannot run '" + line + "': " + exception);
            }
        }
        server.run("stop");
        System.exit(0);
    }

    /** Runs one console line (DESIGN.md) and returns once the main thread has run it. */
    public void run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
        } else if (words[0].equals("stop")) {
            onMainThread(() -> pluginManager.disablePlugin(plugin));
            scheduler.shutdown();
        } else if (!words[0].isEmpty()) {
            onMainThread(() -> execute(words, line.trim()));
        }
    }

    private void execute(String[] words, String line) {
        Player player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        switch (line.startsWith("/") ? "/" : line.contains(" /") ? "command" : words[0]) {
            case "/" -> command(console, line);
            case "command" -> command(players.get(words[0].toLowerCase()), line.substring(line.indexOf('/')));
            case "join" -> {
                player = players.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1]));
                player.setOnline(true);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            // No PlayerQuitEvent is called, unlike Paper.
            case "quit" -> {
                player.closeInventory();
                player.setOnline(false);
            }
            case "op" -> player.setOp(true);
            case "perm" -> player.setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "money" -> economy.balances.put(player.getUniqueId(), Double.parseDouble(words[2]));
            case "hand" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.displayName(Component.text(String.join(" ", Arrays.copyOfRange(words, 4, words.length))));
                    item.setItemMeta(meta);
                }
                player.getInventory().setItemInMainHand(item);
            }
            // Nothing drops and the inventory is kept, whereas Paper drops it unless keepInventory
            // is on.
            case "kill" -> {
                player.setKiller(words.length > 2 ? players.get(words[2].toLowerCase()) : null);
                pluginManager.callEvent(new PlayerDeathEvent(player));
            }
            case "click" -> click(player, Integer.parseInt(words[2]));
            case "look" -> look(player);
            default -> print("[console] unknown: " + line);
        }
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.substring(1).split("\\s+");
        // A disabled plugin's command counts as unknown here; Bukkit keeps it registered and
        // reports that the plugin is disabled.
        PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0].toLowerCase()) : null;
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
        } else {
            // The permission in plugin.yml is not checked and the result is ignored; Bukkit checks
            // it first and sends the usage when the executor returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A click that no handler cancels takes the item into the player's inventory. */
    private void click(Player player, int slot) {
        Inventory open = player.getOpenInventory();
        if (open == null) {
            print("[" + player.getName() + "] has no inventory open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player, open, slot);
        pluginManager.callEvent(event);
        ItemStack item = open.getItem(slot);
        // Paper's plain click puts the item on the cursor instead.
        if (!event.isCancelled() && item != null) {
            open.setItem(slot, null);
            player.getInventory().addItem(item);
        }
    }

    private void look(Player player) {
        String name = "[" + player.getName() + "] ";
        print(name + "balance " + economy.format(economy.balance(player)));
        print(name + "hand " + describe(player.getInventory().getItemInMainHand()));
        ItemStack[] items = player.getInventory().getContents();
        for (int slot = 1; slot < items.length; slot++) {
            if (items[slot] != null) {
                print(name + "holds " + describe(items[slot]));
            }
        }
        if (player.getOpenInventory() != null) {
            player.getOpenInventory().show(player);
        }
    }

    private void onMainThread(Runnable task) throws Exception {
        FutureTask<Void> done = new FutureTask<>(task, null);
        scheduler.runTask(plugin, done);
        done.get();
    }

    public String permissionDefault(String node) {
        return permissionDefaults.get(node.toLowerCase());
    }

    public static synchronized void print(String line) {
        current.out.accept(line);
    }

    public static String plain(Component text) {
        return text == null ? "" : PlainTextComponentSerializer.plainText().serialize(text);
    }

    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (meta.hasDisplayName()) {
            text.append(" '").append(plain(meta.displayName())).append('\'');
        }
        for (Component line : meta.lore() == null ? List.<Component>of() : meta.lore()) {
            text.append(" | ").append(plain(line));
        }
        return text.toString();
    }

    /** Vault's economy, in memory; balances start at zero. */
    private static final class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        double balance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0D);
        }

        public boolean has(OfflinePlayer player, double amount) {
            return balance(player) >= amount;
        }

        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            return new EconomyResponse(has(player, amount) && depositPlayer(player, -amount).transactionSuccess());
        }

        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.merge(player.getUniqueId(), amount, Double::sum);
            return new EconomyResponse(true);
        }

        public String format(double amount) {
            return String.format(Locale.ROOT, "%.2f$", amount);
        }
    }
}
