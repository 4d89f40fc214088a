package de.peldedor.commander.shop;

import com.google.gson.reflect.TypeToken;

import de.peldedor.commander.Commander;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Persistence for the shop catalog plus a separate daily buy-usage file
 * ("shop_usage.json") for per-player per-offer daily limits. Writes go through a temp file
 * that is then moved into place; failures are logged rather than thrown.
 */
public final class ShopStore {
    /** {day: {player UUID: {entry id: units bought}}} — the shop's own daily counter. */
    static final class Usage {
        /**
         * Only one day is held. usageOf() drops every count when the day key changes.
         */
        String day = "";
        Map<String, Map<String, Integer>> players = new HashMap<>();
    }

    private static Shop shop = new Shop();
    private static Usage usage = new Usage();
    private static MinecraftServer server;

    private ShopStore() {}

    public static Shop get() {
        return shop;
    }

    /** Load (or seed with starter offers) from the given server's save folder. */
    public static void load(MinecraftServer s) {
        server = s;
        Path dir = RulesStore.dir(s);

        Path file = dir.resolve("shop.json");
        // Null marks "nothing usable". A missing file and a read or parse failure both fall
        // through to the starter shop, which is then saved over the unreadable file.
        shop = null;
        if (Files.exists(file)) {
            try {
                shop = Shop.fromJson(Files.readString(file, StandardCharsets.UTF_8));
                // Errors returned by validate() are ignored here; only its normalization takes
                // effect.
                shop.validate();
            } catch (IOException | RuntimeException e) {
                Commander.LOGGER.error("Could not read {}, using the starter shop", file, e);
            }
        }
        if (shop == null) {
            shop = Shop.defaults();
            save(); // write the starter shop to disk
        }

        usage = new Usage();
        Path u = dir.resolve("shop_usage.json");
        if (Files.exists(u)) {
            try {
                Usage read = Rules.GSON.fromJson(Files.readString(u, StandardCharsets.UTF_8), new TypeToken<Usage>() {}.getType());
                // A file that parses without players is ignored, and the counters start empty.
                if (read != null && read.players != null) {
                    usage = read;
                }
            } catch (IOException | RuntimeException e) {
                Commander.LOGGER.warn("Could not read {}", u, e);
            }
        }
    }

    /** Install a new shop and persist it. */
    public static void set(Shop next) {
        shop = next;
        save();
    }

    /** Swap the shop without saving. Clears the daily counters. */
    public static void setTransient(Shop next) {
        shop = next;
        usage = new Usage();
    }

    public static void unload() {
        server = null;
        shop = new Shop();
        usage = new Usage();
    }

    /** The day a purchase is counted against (honors the rules' day mode). */
    public static String today() {
        // Game-day keys carry a "g" prefix so they never equal a calendar date; 50_000 gives "g2".
        // Switching the mode changes the key, which resets all counters on next use.
        if (RulesStore.get().buy.dayMode == Rules.DayMode.GAME_DAY && server != null) {
            return "g" + server.m_129783_().m_46468_() / 24_000L;
        }
        return LocalDate.now().toString();
    }

    private static Map<String, Integer> usageOf(UUID player) {
        String day = today();
        // At rollover every player's counts are dropped together, not only this player's.
        if (!day.equals(usage.day)) {
            usage.day = day;
            usage.players.clear();
        }
        return usage.players.computeIfAbsent(player.toString(), k -> new HashMap<>());
    }

    public static int boughtToday(UUID player, String entryId) {
        return usageOf(player).getOrDefault(entryId, 0);
    }

    static void addBought(UUID player, String entryId, int units) {
        usageOf(player).merge(entryId, units, Integer::sum);
        // The usage file is rewritten after every single addition.
        saveUsage();
    }

    public static void save() {
        // Does nothing before load() and after unload(), so changes made then live only in memory.
        if (server == null) {
            return;
        }
        write(RulesStore.dir(server).resolve("shop.json"), shop.toJson());
    }

    private static void saveUsage() {
        if (server == null) {
            return;
        }
        write(RulesStore.dir(server).resolve("shop_usage.json"), Rules.GSON.toJson(usage));
    }

    /** Non-fatal writes: errors are logged, not thrown. */
    private static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            // Written to a sibling temp file and then moved over the target, so a failed write
            // leaves the previous file in place.
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(tmp, text, StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Commander.LOGGER.error("Could not save {}", file, e);
        }
    }
}
