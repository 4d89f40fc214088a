/*
 * Keeps an in-memory list of audit entries for one running server and saves it to audit.json in
 * the rules directory. load binds the server and reads the file, add appends entries under the
 * current log rules, query reads them newest-first with filters, and flush writes them out through
 * a temporary file. unload flushes and then forgets the server, so load has to come before any
 * save can happen. The list, the server and the dirty flag are static state shared by all of these
 * calls.
 */
package de.peldedor.commander.audit;

import com.google.gson.reflect.TypeToken;

import de.peldedor.commander.Commander;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;

/**
 * Keeps track of deliveries, purchases and admin changes. Saved to {@code audit.json} in the
 * rules directory, cleared oldest-first once {@link Rules.Log#maxEntries} is reached.
 */
public final class AuditLog {

    public enum Kind { SUPPLY, BUY, DELIVERED, FALLBACK, CANCELLED, SHOP, RULES }

    public static final class Entry {
        public long time;
        public Kind kind;
        public String actor = "";
        public String recipient = "";
        public String source = "";
        public String method = "";
        public String items = "";
        public String cost = "";
        public String note = "";

        /**
         * The kind filter is checked first, then a case-insensitive substring search over the
         * actor, recipient, items, source, method and note joined with spaces. Cost and time are
         * not searched. For example, filter "Emer" matches items "3 emerald", and a null or blank
         * filter matches every entry of the right kind.
         */
        public boolean matches(String filter, Kind kindFilter) {
            if (kindFilter != null && kind != kindFilter) return false;
            if (filter == null || filter.isBlank()) return true;
            String f = filter.toLowerCase(Locale.ROOT);
            return (actor + " " + recipient + " " + items + " " + source + " " + method + " " + note)
                    .toLowerCase(Locale.ROOT).contains(f);
        }
    }

    /**
     * Oldest entry at index 0, newest at the end; add and query both rely on this order.
     */
    private static final List<Entry> ENTRIES = new ArrayList<>();
    private static MinecraftServer server;
    private static boolean dirty;

    private AuditLog() {}

    /**
     * Always starts from an empty list. Entries that are null or have no kind are dropped, so the
     * kind filter never meets a null. If the file cannot be read or parsed, the error is logged
     * and the list stays empty.
     */
    public static void load(MinecraftServer s) {
        server = s;
        ENTRIES.clear();
        Path file = RulesStore.dir(s).resolve("audit.json");
        if (Files.exists(file)) {
            try {
                List<Entry> read = Rules.GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                        new TypeToken<List<Entry>>() {}.getType());
                if (read != null) {
                    read.removeIf(e -> e == null || e.kind == null);
                    ENTRIES.addAll(read);
                }
            } catch (IOException | RuntimeException e) {
                Commander.LOGGER.warn("Could not read {}", file, e);
            }
        }
    }

    /**
     * Flushes before clearing, because flush needs both the server and the entries.
     */
    public static void unload() {
        flush();
        server = null;
        ENTRIES.clear();
    }

    /**
     * Does nothing when logging is disabled in the current rules. Otherwise it stamps the entry
     * with the current time, appends it, trims the list and marks it dirty; saving waits until
     * flush.
     */
    public static void add(Kind kind, String actor, String recipient, String source, String method,
                           String items, String cost, String note) {
        Rules.Log rules = RulesStore.get().log;
        if (!rules.enabled) return;
        Entry e = new Entry();
        e.time = System.currentTimeMillis();
        e.kind = kind;
        e.actor = actor;
        e.recipient = recipient;
        e.source = source;
        e.method = method;
        e.items = items;
        e.cost = cost;
        e.note = note;
        ENTRIES.add(e);
        while (ENTRIES.size() > rules.maxEntries) ENTRIES.remove(0);
        dirty = true;
        if (rules.serverLog) {
            Commander.LOGGER.info("[audit] {} {} -> {} [{} {}] {} {} {}", kind, actor, recipient, source, method, items, cost, note);
        }
    }

    /**
     * Walks from the newest entry backwards and stops once max matches have been found. A max of 0
     * or less returns an empty list.
     */
    public static List<Entry> query(String filter, Kind kind, int max) {
        List<Entry> out = new ArrayList<>();
        for (int i = ENTRIES.size() - 1; i >= 0 && out.size() < max; i--) {
            if (ENTRIES.get(i).matches(filter, kind)) out.add(ENTRIES.get(i));
        }
        return out;
    }

    public static int size() {
        return ENTRIES.size();
    }

    /**
     * Skipped when nothing changed or no server is loaded. The temporary file is moved over
     * audit.json only after it has been fully written, so a failed write leaves the old file in
     * place.
     */
    public static void flush() {
        if (!dirty || server == null) return;
        // Cleared before writing, so if the write fails the entries are not written again until
        // the next add marks the list dirty.
        dirty = false;
        try {
            Path dir = RulesStore.dir(server);
            Files.createDirectories(dir);
            Path tmp = dir.resolve("audit.json.tmp");
            Files.writeString(tmp, Rules.GSON.toJson(ENTRIES), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve("audit.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Commander.LOGGER.error("Could not save the audit log", e);
        }
    }
}
