/*
 * Handles a random-teleport request from check to landing. initiate checks the world config,
 * cooldown, daily uses and balance, marks the player as searching, and starts an off-thread search
 * for a safe spot. The search picks random points around a center, loads each chunk
 * asynchronously, then checks blocks on the main thread. When a spot is found, the cost is
 * charged, and then either a per-second countdown or the teleport itself runs. A successful
 * teleport records cooldown, uses and stats; the cost is refunded when the player goes offline or
 * the teleport fails after a charge.
 */
package dev.rtp.plugin.managers;

import dev.rtp.plugin.RandomTeleport;
import dev.rtp.plugin.utils.ConfigManager;
import dev.rtp.plugin.utils.EffectUtil;

import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final RandomTeleport plugin;
    /**
     * One repeating countdown task per player. An entry here is what hasPendingTeleport and
     * cancelCountdown treat as a pending teleport.
     */
    private final Map<UUID, BukkitTask> countdownTasks = new ConcurrentHashMap<>();
    // where the player stood when the countdown started
    private final Map<UUID, Location> pendingLocations = new ConcurrentHashMap<>();
    /**
     * Players whose search is still in flight. A second initiate for them only repeats the
     * "teleporting" message. The entry is dropped as soon as the search completes, before a
     * countdown starts.
     */
    private final Set<UUID> searching = ConcurrentHashMap.newKeySet();
    private final Semaphore searchSemaphore;

    public TeleportManager(RandomTeleport plugin) {
        this.plugin = plugin;
        // The permit count is read from config once, here, so later config changes do not resize
        // the limit.
        this.searchSemaphore = new Semaphore(plugin.getConfigManager().getMaxConcurrentSearches());
    }

    /**
     * sender is the player who asked on another's behalf, or null for a self-request. Config
     * errors go to the sender when present; cooldown, uses and cost messages always go to the
     * target player.
     */
    public void initiate(Player player, World world, Player sender) {
        if (searching.contains(player.getUniqueId())) {
            player.sendMessage(plugin.getConfigManager().getMessage("teleporting"));
            return;
        }

        ConfigManager.WorldConfig wc = plugin.getConfigManager().getWorldConfig(world.getName());
        if (wc == null || !wc.enabled) {
            (sender != null ? sender : player).sendMessage(
                    plugin.getConfigManager().getMessage("unknown-world")
                            .replace("{world}", world.getName()));
            return;
        }

        // Cooldown check
        if (plugin.getCooldownManager().isOnCooldown(player, world.getName())) {
            long remaining = plugin.getCooldownManager().getRemainingSeconds(player, world.getName());
            player.sendMessage(plugin.getConfigManager().getMessage("cooldown")
                    .replace("{time}", plugin.getCooldownManager().formatTime(remaining))
                    .replace("{world}", wc.displayName));
            plugin.getRtpLogger().cooldown(player.getName(), remaining);
            return;
        }

        // Uses check
        if (plugin.getUsesManager().hasExhaustedUses(player, world.getName())) {
            player.sendMessage(plugin.getConfigManager().getMessage("uses-exhausted")
                    .replace("{world}", wc.displayName));
            return;
        }

        // Cost check
        if (plugin.getConfigManager().isCostEnabled() && plugin.getEconomyManager().isHooked()
                && !player.hasPermission("rtp.bypass.cost")) {
            if (!plugin.getEconomyManager().hasBalance(player)) {
                double cost = plugin.getEconomyManager().getCost(player);
                player.sendMessage(plugin.getConfigManager().getMessage("cost-insufficient")
                        .replace("{amount}", String.format("%.2f", cost)));
                return;
            }
        }

        player.sendMessage(plugin.getConfigManager().getMessage("teleporting"));
        searching.add(player.getUniqueId());

        // This callback runs on the search worker thread, so every player message and the final
        // teleport step are pushed back to the main thread with runTask.
        // A search that throws ends like one that found nothing, so the player is never left busy.
        findSafeLocationAsync(world, wc).whenComplete((location, error) -> {
            // Removed first, so the player can ask again even when a later step in this callback
            // returns early.
            searching.remove(player.getUniqueId());

            if (location == null) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.sendMessage(plugin.getConfigManager().getMessage("no-safe-location")
                            .replace("{attempts}", String.valueOf(plugin.getConfigManager().getMaxAttempts())));
                    plugin.getRtpLogger().failed(player.getName(), world.getName(),
                            plugin.getConfigManager().getMaxAttempts());
                });
                return;
            }

            // Charge cost (after safe location is found)
            boolean charged = false;
            if (plugin.getConfigManager().isCostEnabled() && plugin.getEconomyManager().isHooked()
                    && !player.hasPermission("rtp.bypass.cost")) {
                // The balance may have changed during the search, so the charge can still fail
                // here; in that case nothing is teleported.
                charged = plugin.getEconomyManager().charge(player);
                if (!charged) {
                    double cost = plugin.getEconomyManager().getCost(player);
                    Bukkit.getScheduler().runTask(plugin, () ->
                            player.sendMessage(plugin.getConfigManager().getMessage("cost-insufficient")
                                    .replace("{amount}", String.format("%.2f", cost))));
                    return;
                }
                double cost = plugin.getEconomyManager().getCost(player);
                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage(plugin.getConfigManager().getMessage("cost-charged")
                                .replace("{amount}", String.format("%.2f", cost))));
            }

            // The lambda below needs an effectively final copy of the flag.
            final boolean finalCharged = charged;

            Bukkit.getScheduler().runTask(plugin, () -> {
                // The player may have logged out during the search; any charge is given back.
                if (!player.isOnline()) {
                    if (finalCharged) plugin.getEconomyManager().refund(player);
                    return;
                }

                if (plugin.getConfigManager().isCountdownEnabled()) {
                    startCountdown(player, location, world, finalCharged, sender);
                } else {
                    executeTeleport(player, location, world, finalCharged, sender);
                }
            });
        });
    }

    // ── Countdown ─────────────────────────────────────────────────────────

    private void startCountdown(Player player, Location location, World world,
                                 boolean charged, Player sender) {
        int seconds = plugin.getConfigManager().getCountdownSeconds();
        pendingLocations.put(player.getUniqueId(), player.getLocation().clone());

        // Apply blindness during countdown if enabled
        if (plugin.getConfigManager().isBlindnessEnabled()) {
            // Covers the whole countdown plus the post-teleport duration. With 5 seconds and a
            // post duration of 40 ticks: (5 + 1) * 20 + 40 = 160 ticks.
            int blindnessTicks = (seconds + 1) * 20 + plugin.getConfigManager().getBlindnessPostDuration();
            applyBlindness(player, blindnessTicks);
        }

        // Runs with no delay and then every 20 ticks. With seconds = 5, it shows 5, 4, 3, 2, 1 and
        // teleports on the sixth run, about 100 ticks after the start; with seconds = 0 it
        // teleports on the first run.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int remaining = seconds;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    // Bukkit.getPlayer returns null for an offline player, so no blindness removal
                    // is attempted in this branch.
                    cancelCountdownInternal(player.getUniqueId());
                    if (charged) plugin.getEconomyManager().refund(player);
                    return;
                }

                if (remaining <= 0) {
                    // This also strips the countdown blindness, so executeTeleport finds none and
                    // applies the post duration fresh.
                    cancelCountdownInternal(player.getUniqueId());
                    executeTeleport(player, location, world, charged, sender);
                    return;
                }

                // Countdown message
                player.sendMessage(plugin.getConfigManager()
                        .getMessage("countdown")
                        .replace("{seconds}", String.valueOf(remaining)));

                player.sendActionBar(Component.text(
                    plugin.getConfigManager().colorize("&eTeleporting in &b" + remaining + "s &e— Do not move!")
                ));

                remaining--;
            }
        }, 0L, 20L);

        // Stored after scheduling; the first run comes on a later main-thread tick, so the entry
        // exists before run can remove it.
        countdownTasks.put(player.getUniqueId(), task);
    }

    /**
     * Shared by the finished, logged-out and cancelled paths: stops the timer, drops the start
     * position and clears blindness.
     */
    private void cancelCountdownInternal(UUID uuid) {
        BukkitTask task = countdownTasks.remove(uuid);
        if (task != null) task.cancel();
        pendingLocations.remove(uuid);
        // Remove blindness from during-countdown phase
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            player.removePotionEffect(PotionEffectType.BLINDNESS);
        }
    }

    /**
     * Does nothing when no countdown is running. The caller chooses the message key.
     */
    public void cancelCountdown(Player player, String messageKey) {
        if (!countdownTasks.containsKey(player.getUniqueId())) return;
        cancelCountdownInternal(player.getUniqueId());
        player.sendMessage(plugin.getConfigManager().getMessage(messageKey));

        // Refund
        if (plugin.getConfigManager().isCostEnabled() && plugin.getEconomyManager().isHooked()
                && !player.hasPermission("rtp.bypass.cost")
                && plugin.getConfigManager().isRefundOnFail()) {
            plugin.getEconomyManager().refund(player);
        }
    }

    public boolean hasPendingTeleport(Player player) {
        return countdownTasks.containsKey(player.getUniqueId());
    }

    public Location getPendingLocation(Player player) {
        return pendingLocations.get(player.getUniqueId());
    }

    // ── Execute teleport ──────────────────────────────────────────────────

    private void executeTeleport(Player player, Location location, World world, boolean charged,
                                 Player sender) {
        // A player who left between the countdown and this call is skipped without further steps.
        if (!player.isOnline()) return;

        // Play teleport start effects
        EffectUtil.playTeleportEffect(plugin, player);

        // The result callback may run off the main thread, so the post-teleport work is pushed
        // back with runTask.
        player.teleportAsync(location).thenAccept(success -> {
            // A teleport that did not happen gives back what it was charged.
            if (!success) {
                if (charged) plugin.getEconomyManager().refund(player);
                return;
            }

            Bukkit.getScheduler().runTask(plugin, () -> {
                // Play landing effects
                EffectUtil.playLandEffect(plugin, player);

                // Post-teleport blindness (if not already applied during countdown)
                if (plugin.getConfigManager().isBlindnessEnabled()) {
                    int duration = plugin.getConfigManager().getBlindnessPostDuration();
                    // Skipped if blindness is already present; after a countdown it has just been
                    // removed, so it is applied here.
                    if (!player.hasPotionEffect(PotionEffectType.BLINDNESS)) {
                        applyBlindness(player, duration);
                    }
                }

                // Record cooldown, uses and stats
                plugin.getCooldownManager().setCooldown(player, world.getName());
                plugin.getUsesManager().recordUse(player, world.getName());
                plugin.getStatsManager().recordTeleport(player);

                int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
                String worldName = world.getName();

                player.sendMessage(plugin.getConfigManager().getMessage("teleport-success")
                        .replace("{x}", String.valueOf(x))
                        .replace("{y}", String.valueOf(y))
                        .replace("{z}", String.valueOf(z))
                        .replace("{world}", worldName));

                // Title
                if (plugin.getConfigManager().isTitleEnabled()) {
                    String title = plugin.getConfigManager().getMessageRaw("teleport-success-title");
                    String subtitle = plugin.getConfigManager().getMessageRaw("teleport-success-subtitle")
                            .replace("{world}", worldName)
                            .replace("{x}", String.valueOf(x))
                            .replace("{y}", String.valueOf(y))
                            .replace("{z}", String.valueOf(z));
                    player.showTitle(Title.title(
                            Component.text(title),
                            Component.text(subtitle),
                            Title.Times.times(
                                    Duration.ofMillis(plugin.getConfigManager().getTitleFadeIn() * 50L),
                                    Duration.ofMillis(plugin.getConfigManager().getTitleStay() * 50L),
                                    Duration.ofMillis(plugin.getConfigManager().getTitleFadeOut() * 50L)
                            )
                    ));
                }

                // Notify sender
                if (sender != null && sender.isOnline()) {
                    sender.sendMessage(plugin.getConfigManager().getMessage("teleport-other")
                            .replace("{player}", player.getName()));
                    player.sendMessage(plugin.getConfigManager().getMessage("teleport-other-notify")
                            .replace("{sender}", sender.getName()));
                }

                plugin.getRtpLogger().teleport(player.getName(), worldName, x, y, z);
            });
        });
    }

    // ── Blindness ─────────────────────────────────────────────────────────

    private void applyBlindness(Player player, int durationTicks) {
        // Amplifier 0, and the ambient, particles and icon flags are all off.
        player.addPotionEffect(new PotionEffect(
            PotionEffectType.BLINDNESS, durationTicks, 0, false, false, false
        ));
    }

    // ── Location search ───────────────────────────────────────────────────

    private CompletableFuture<Location> findSafeLocationAsync(World world, ConfigManager.WorldConfig wc) {
        // Runs on the common fork-join pool. The semaphore caps concurrent searches only when
        // async search is on. An interrupt while waiting ends the search with null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (plugin.getConfigManager().isAsyncSearch()) {
                    searchSemaphore.acquire();
                }
                try {
                    return findSafeLocation(world, wc);
                } finally {
                    if (plugin.getConfigManager().isAsyncSearch()) {
                        searchSemaphore.release();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        });
    }

    /**
     * Runs on a worker thread. It blocks on both the chunk load and the main-thread block check
     * for every attempt.
     */
    private Location findSafeLocation(World world, ConfigManager.WorldConfig wc) throws InterruptedException {
        Random random = new Random();
        int maxRadius = wc.maxRadius;
        int minRadius = wc.minRadius;
        int centerX = wc.centerX, centerZ = wc.centerZ;

        if (wc.useWorldBorder) {
            WorldBorder border = world.getWorldBorder();
            // The radius is clamped to 50 blocks inside the border, and the border center replaces
            // the configured center. For example, a border of size 2000 and a max radius of 5000
            // gives min(5000, 950) = 950.
            maxRadius = (int) Math.min(maxRadius, border.getSize() / 2.0 - 50);
            centerX = (int) border.getCenter().getX();
            centerZ = (int) border.getCenter().getZ();
        }

        for (int i = 0; i < plugin.getConfigManager().getMaxAttempts(); i++) {
            // Kept at least 1 so nextInt never throws when maxRadius is not above minRadius.
            int range = Math.max(1, maxRadius - minRadius);
            // Each axis gets its own sign and an offset from minRadius to minRadius + range - 1.
            // With min 100 and max 1000, both |dx| and |dz| fall in 100..999.
            int x = centerX + (random.nextBoolean() ? 1 : -1) * (minRadius + random.nextInt(range));
            int z = centerZ + (random.nextBoolean() ? 1 : -1) * (minRadius + random.nextInt(range));

            try {
                // x >> 4 floors toward negative infinity, so x = -1 maps to chunk -1. A timeout or
                // a failed load uses up one attempt.
                Chunk chunk = world.getChunkAtAsync(x >> 4, z >> 4)
                        .get(plugin.getConfigManager().getChunkLoadTimeout(), TimeUnit.SECONDS);
                if (chunk == null) continue;
            } catch (Exception e) { continue; }

            // World and block state may only be read on the main thread, so this worker hands the
            // check to it and waits for the answer; a failed check only skips this attempt.
            Location found;
            try {
                // get() blocks this worker until the main thread runs the check. An
                // InterruptedException from it propagates out to findSafeLocationAsync.
                found = Bukkit.getScheduler().callSyncMethod(plugin, () -> {
                    int y = world.getHighestBlockYAt(x, z);
                    // A highest block at or below the world floor means the column has no ground.
                    if (plugin.getConfigManager().isAvoidVoid() && y <= world.getMinHeight()) return null;

                    // The candidate stands on top of the highest block, centered in it.
                    Location candidate = new Location(world, x + 0.5, y + 1, z + 0.5);
                    return isSafe(candidate) ? candidate : null;
                }).get();
            } catch (ExecutionException e) { continue; }
            if (found != null) return found;
        }
        return null;
    }

    /**
     * With the safety check disabled, every candidate is accepted.
     */
    private boolean isSafe(Location loc) {
        if (!plugin.getConfigManager().isSafeLocationCheck()) return true;

        Block feet = loc.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);

        if (!feet.isPassable() || !head.isPassable()) return false;

        Material gm = ground.getType();
        // The block under the feet must be solid enough not to be any kind of air.
        if (gm == Material.AIR || gm == Material.VOID_AIR || gm == Material.CAVE_AIR) return false;

        if (plugin.getConfigManager().isAvoidLiquids()
                && (feet.isLiquid() || head.isLiquid() || ground.isLiquid())) return false;

        for (String blockName : plugin.getConfigManager().getAvoidBlocks()) {
            try {
                // valueOf needs the exact enum constant name, and names that match nothing are
                // skipped.
                Material mat = Material.valueOf(blockName);
                if (ground.getType() == mat || feet.getType() == mat) return false;
            } catch (IllegalArgumentException ignored) {}
        }

        return true;
    }

    /**
     * Stops every countdown and forgets all state. It gives no refunds and removes no blindness.
     */
    public void cancelAll() {
        countdownTasks.values().forEach(BukkitTask::cancel);
        countdownTasks.clear();
        pendingLocations.clear();
        searching.clear();
    }
}
