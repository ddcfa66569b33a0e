// Stand-in for the Paper server (stubs/): not Paper, but a plain host that lets the plug-in run.
// It makes flat worlds from a setup file, pretends to have Vault and LuckPerms, loads the plug-in
// from plugin.yml, reads console lines, runs the scheduler at 20 ticks a second and prints what
// each player gets. Start: mvn -q compile exec:java [-Dexec.args="<setup.yml> <server folder>"].
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The constructor must run on the thread that later ticks, because isPrimaryThread compares
 * against the thread that built the server. It sets the Bukkit facade before it loads and enables
 * the plug-in. main waits up to tickMillis for a console line. It ticks when none arrives, runs
 * the line when one does, and stops when input ends.
 */
public class Server {

    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final JavaPlugin plugin;
    /** The thread that builds the server and ticks it. */
    private final Thread mainThread = Thread.currentThread();
    private Economy economy;
    private boolean running = true;
    /** Real time a tick takes; tests may shorten it. */
    public long tickMillis = 50;

    public Server(File setupFile, File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        YamlConfiguration setup = YamlConfiguration.loadConfiguration(setupFile);
        ConfigurationSection worldSection = setup.getConfigurationSection("worlds");
        for (String name : worldSection.getKeys(false)) {
            ConfigurationSection world = worldSection.getConfigurationSection(name);
            worlds.put(name, new World(this, name, Material.valueOf(world.getString("surface", "GRASS_BLOCK")),
                    world.getInt("height", 64), world.getDouble("border", 20000)));
        }
        if (setup.getBoolean("vault", false)) {
            economy = new Economy();
            pluginManager.addPlugin(new Plugin("Vault"));
            servicesManager.register(Economy.class, economy);
        }
        if (setup.getBoolean("luckperms", false)) {
            pluginManager.addPlugin(new Plugin("LuckPerms"));
            servicesManager.register(LuckPerms.class, luckPerms());
        }
        Bukkit.setServer(this);
        plugin = JavaPlugin.load(this, new File(folder, "plugins"));
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "stubs/server.yml"),
                new File(args.length > 1 ? args[1] : "run"), System.out);
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(Optional.of(line));
            } catch (IOException ignored) {}
            lines.add(Optional.empty());
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            Optional<String> line = lines.poll(server.tickMillis, TimeUnit.MILLISECONDS);
            if (line == null) server.tick();
            else if (line.isPresent()) server.run(line.get());
            else server.stop();
        }
    }

    // -------------------------------------------------------------------------
    // Console lines
    // -------------------------------------------------------------------------

    public void run(String line) {
        String[] words = line.trim().split(" ");
        // The rest keeps its trailing space: "tab Steve /rtp " completes an empty argument.
        String[] three = line.stripLeading().split(" ", 3);
        String rest = three.length > 2 ? three[2] : "";
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "quit" -> {
                    online(words[1]).setOnline(false);
                    print(words[1], "left the game");
                }
                case "op" -> player(words[1]).setOp(true);
                case "perm" -> player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
                case "group" -> player(words[1]).setGroups(List.of(words).subList(2, words.length));
                case "money" -> money(player(words[1]), words.length > 2 ? Double.parseDouble(words[2]) : null);
                case "as" -> {
                    if (!rest.startsWith("/")) throw new IllegalArgumentException("a command starts with /");
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(online(words[1]), rest);
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) dispatch(event.getPlayer(), rest.substring(1));
                }
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? console : online(words[1]);
                    String[] parts = rest.substring(1).split(" ", -1);
                    PluginCommand command = plugin.getCommand(parts[0]);
                    List<String> completions = command == null ? List.of()
                            : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    print(words[1], "tab: " + String.join(", ", completions));
                }
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
                case "move" -> {
                    Player player = online(words[1]);
                    Location to = new Location(player.getWorld(), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    PlayerMoveEvent event = new PlayerMoveEvent(player, to);
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) player.setLocation(to);
                    print(player.getName(), (event.isCancelled() ? "could not move to " : "moved to ") + to);
                }
                case "damage" -> {
                    pluginManager.callEvent(new EntityDamageEvent(online(words[1])));
                    print(words[1], "took damage");
                }
                case "wait" -> tick(Integer.parseInt(words[1]));
                case "stop" -> stop();
                default -> {
                    if (line.startsWith("/")) dispatch(console, line.substring(1));
                    else out.println("Unknown line: " + line);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Bad line: " + line + " (" + e.getMessage() + ")");
        }
    }

    private void join(String name) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8))));
        player.setOnline(true);
        // Every join, even a rejoin, lands at the first world's spawn, where Paper restores the
        // saved position; no join or quit event is called for the plug-in.
        player.setLocation(worlds.values().iterator().next().getSpawnLocation());
        print(name, "joined at " + player.getLocation());
    }

    private void money(Player player, Double amount) {
        if (economy == null) throw new IllegalArgumentException("Vault is off in the setup file");
        if (amount != null) economy.setBalance(player, amount);
        print(player.getName(), "balance: " + String.format("%.2f", economy.getBalance(player)));
    }

    private void click(Player player, int slot) {
        Inventory inventory = player.getOpenInventory();
        if (inventory == null) throw new IllegalArgumentException(player.getName() + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print(player.getName(), "click on slot " + slot + " cancelled");
        } else if (inventory.getItem(slot) != null) {
            print(player.getName(), "took " + inventory.getItem(slot).getType() + " from slot " + slot);
            inventory.setItem(slot, null);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) sender.sendMessage("Unknown command: " + parts[0]);
        else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private Player online(String name) {
        Player player = player(name);
        if (!player.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Runs that many ticks, each taking tickMillis of real time. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            try {
                Thread.sleep(tickMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            tick();
        }
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    private void tick() {
        scheduler.tick();
        for (Player player : getOnlinePlayers()) player.tickEffects();
    }

    public void stop() {
        if (!running) return;
        running = false;
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        out.println("Server stopped.");
    }

    // -------------------------------------------------------------------------
    // What the plug-in and the stand-in API ask of the server
    // -------------------------------------------------------------------------

    public JavaPlugin getPlugin() { return plugin; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld(String name) { return worlds.get(name); }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * The match is case-sensitive, where Paper's getPlayerExact ignores case, so "steve" finds no
     * player named Steve.
     */
    public Player getPlayerExact(String name) {
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    /** plugin.yml's default for a node (true, false, op or not op); an undeclared node is the op's. */
    public boolean permissionDefault(String node, boolean op) {
        String value = plugin.getDescription().getPermissionDefault(node);
        if (value == null) return op;
        // Only these exact strings are read; Paper also ignores case and takes aliases such as
        // notop or !op, which here fall to the op's default.
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void print(String who, String what) {
        out.println("[" + who + "] " + strip(what));
    }

    public void log(String line) {
        out.println(line);
    }

    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    // -------------------------------------------------------------------------
    // LuckPerms stand-in: the real API's interfaces, answering only what the plug-in calls
    // -------------------------------------------------------------------------

    private LuckPerms luckPerms() {
        UserManager users = answer(UserManager.class, (method, args) -> switch (method) {
            case "getUser" -> user((UUID) args[0]);
            default -> throw new UnsupportedOperationException(method);
        });
        return answer(LuckPerms.class, (method, args) -> switch (method) {
            case "getUserManager" -> users;
            default -> throw new UnsupportedOperationException(method);
        });
    }

    /** An online player's user: the first stand-in group is the primary one. */
    private User user(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player == null) return null;
        return answer(User.class, (method, args) -> switch (method) {
            case "getPrimaryGroup" -> player.getGroups().get(0);
            // This gives null, where LuckPerms always returns the user's query options.
            case "getQueryOptions" -> null;
            // Only the groups set directly come back, in set order; the query options argument is
            // ignored and no parent groups are followed, unlike LuckPerms.
            case "getInheritedGroups" -> player.getGroups().stream().map(name -> answer(Group.class,
                    (m, a) -> switch (m) {
                        case "getName" -> name;
                        default -> throw new UnsupportedOperationException(m);
                    })).toList();
            default -> throw new UnsupportedOperationException(method);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type, BiFunction<String, Object[], Object> answers) {
        // Every method the answers do not name throws UnsupportedOperationException, including
        // toString, equals and hashCode, since the proxy routes those calls through the lambda
        // too.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.apply(method.getName(), args));
    }
}
