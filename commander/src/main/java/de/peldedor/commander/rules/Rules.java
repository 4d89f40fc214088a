/*
 * Holds every configurable setting in nested section objects that Gson serializes to and from
 * JSON. fromJson and defaults both finish with sanitize, which recreates null sections and access
 * lists and clamps numbers to fixed ranges, so any Rules they return is complete and in range.
 * copy makes an independent deep copy by round-tripping through JSON, which also sanitizes the
 * result.
 */
package de.peldedor.commander.rules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.peldedor.commander.Config;

import net.minecraft.util.Mth;

/** Everything that can be configured, as one object persisted as JSON. */
public final class Rules {

    /**
     * Pretty printing keeps the stored JSON readable, and disabled HTML escaping leaves characters
     * such as < or & in player names literal.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public enum CaveMode {
        OFF,
        EXPLORED_ONLY,
        FULL
    }

    public enum PartyMode {
        PARTIES,
        EVERYONE
    }

    public enum DayMode {
        GAME_DAY,
        REAL_DAY
    }

    public static final class View {
        public Access access = new Access(Access.Who.EVERYONE);
        /** View radius in chunks. Clamped to 2..12 on sanitize. */
        public int radiusChunks = 6;
    }

    public static final class Cave {
        public CaveMode mode = CaveMode.EXPLORED_ONLY;
        public Access fullAccess = new Access(Access.Who.OPS);
        /** Exploration radius in chunks. Clamp: 4..32. */
        public int exploreRadius = 12;
    }

    public static final class Trails {
        /**
         * Clamped to 5..240 on sanitize.
         */
        public int retentionMinutes = 30;
        /** Sampling interval in ticks (clamped to 10..40). */
        public int sampleTicks = 10;
        public boolean recordDeaths = true;
        public boolean recordOres = true;
    }

    public static final class Markers {
        /**
         * Limits clamped on sanitize: markers per player 1..100, route points 2..256, lifetime
         * 30..86400 seconds.
         */
        public int maxPerPlayer = 24;
        public int maxRoutePoints = 64;
        public int lifetimeSeconds = 600;
        public boolean xaeroShare = true;
    }

    public static final class Supply {
        public Access access = new Access(Access.Who.EVERYONE);
        public boolean fromInventory = true;
        public boolean fromDispenser = true;
        /**
         * Clamped on sanitize: delay 0..600, cooldown 0..3600, max items 1..1728, max stacks
         * 1..27, lock 0..3600.
         */
        public int delaySeconds = 5;
        public int cooldownSeconds = 15;
        public int maxItems = 576;
        public int maxStacks = 27;
        /** Maximum distance in blocks; 0 disables the limit. */
        public int maxDistance = 0;
        /** Allow targets in other dimensions. */
        public boolean crossDimension = false;
        public int lockSeconds = 60;
    }

    public static final class Courier {
        public Access access = new Access(Access.Who.EVERYONE);
        public boolean enabled = true;
        /**
         * Clamped to 15..600 on sanitize.
         */
        public int timeoutSeconds = 60;
        public boolean autoInsert = true;
    }

    public static final class Buy {
        public Access access = new Access(Access.Who.EVERYONE);
        public boolean enabled = true;
        /** Everything is free. */
        public boolean free = false;
        public DayMode dayMode = DayMode.REAL_DAY;
    }

    public static final class Log {
        public boolean enabled = true;
        /**
         * Clamped to 50..20000 on sanitize.
         */
        public int maxEntries = 2000;
        /** Mirror log entries into the server log. */
        public boolean serverLog = false;
    }

    public PartyMode partyMode = PartyMode.PARTIES;
    public View view = new View();
    public Cave cave = new Cave();
    public Trails trails = new Trails();
    public Markers markers = new Markers();
    public Supply supply = new Supply();
    public Courier courier = new Courier();
    public Buy buy = new Buy();
    public Log log = new Log();

    /** Built-in defaults, overridden by config values where those are available. */
    public static Rules defaults() {
        // The config reads run in order inside one try block, so if one throws, values read before
        // it are kept and the rest stay at the built-in defaults.
        Rules r = new Rules();
        try {
            r.view.access.who = Config.DEFAULT_VIEW_ACCESS.get();
            r.cave.mode = Config.DEFAULT_CAVE_MODE.get();
            r.trails.retentionMinutes = Config.DEFAULT_RETENTION.get();
            r.supply.delaySeconds = Config.DEFAULT_DELAY.get();
            r.courier.enabled = Config.DEFAULT_COURIER.get();
            r.buy.enabled = Config.DEFAULT_BUY.get();
        } catch (RuntimeException ignored) {
            // Config not available: keep built-in defaults.
        }
        // Sanitizing also clamps config-supplied values, e.g. a retention of 1000 minutes becomes
        // 240.
        return r.sanitize();
    }

    public Rules copy() {
        // Serializing and parsing back gives a copy that shares no section or access object with
        // this one.
        return fromJson(toJson());
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public static Rules fromJson(String json) {
        Rules r = GSON.fromJson(json, Rules.class);
        // A null parse result is replaced by a fresh Rules; malformed JSON throws instead, which
        // RulesStore.load catches.
        return (r == null ? new Rules() : r).sanitize();
    }

    /** Fills missing sections and clamps ranges. */
    public Rules sanitize() {
        // Null sections, for example from JSON that sets a section to null, are rebuilt with their
        // built-in defaults.
        if (partyMode == null) partyMode = PartyMode.PARTIES;
        if (view == null) view = new View();
        if (cave == null) cave = new Cave();
        if (trails == null) trails = new Trails();
        if (markers == null) markers = new Markers();
        if (supply == null) supply = new Supply();
        if (courier == null) courier = new Courier();
        if (buy == null) buy = new Buy();
        if (log == null) log = new Log();
        // Access objects are restored before their own sanitize calls below, which would otherwise
        // fail on null; cave access falls back to OPS like its field initializer.
        if (view.access == null) view.access = new Access(Access.Who.EVERYONE);
        if (cave.fullAccess == null) cave.fullAccess = new Access(Access.Who.OPS);
        if (supply.access == null) supply.access = new Access(Access.Who.EVERYONE);
        if (courier.access == null) courier.access = new Access(Access.Who.EVERYONE);
        if (buy.access == null) buy.access = new Access(Access.Who.EVERYONE);
        view.access.sanitize();
        cave.fullAccess.sanitize();
        supply.access.sanitize();
        courier.access.sanitize();
        buy.access.sanitize();
        if (cave.mode == null) cave.mode = CaveMode.EXPLORED_ONLY;
        if (buy.dayMode == null) buy.dayMode = DayMode.REAL_DAY;
        // Clamp numeric values to their allowed ranges.
        view.radiusChunks = Mth.m_14045_(view.radiusChunks, 2, 12);
        // Out-of-range values move to the nearest bound: an explore radius of 2 becomes 4 and one
        // of 50 becomes 32.
        cave.exploreRadius = Mth.m_14045_(cave.exploreRadius, 4, 32);
        trails.retentionMinutes = Mth.m_14045_(trails.retentionMinutes, 5, 240);
        trails.sampleTicks = Mth.m_14045_(trails.sampleTicks, 10, 40);
        markers.maxPerPlayer = Mth.m_14045_(markers.maxPerPlayer, 1, 100);
        markers.maxRoutePoints = Mth.m_14045_(markers.maxRoutePoints, 2, 256);
        markers.lifetimeSeconds = Mth.m_14045_(markers.lifetimeSeconds, 30, 86400);
        supply.delaySeconds = Mth.m_14045_(supply.delaySeconds, 0, 600);
        supply.cooldownSeconds = Mth.m_14045_(supply.cooldownSeconds, 0, 3600);
        supply.maxItems = Mth.m_14045_(supply.maxItems, 1, 1728);
        supply.maxStacks = Mth.m_14045_(supply.maxStacks, 1, 27);
        // Zero stays allowed here, keeping the no-limit setting available.
        supply.maxDistance = Mth.m_14045_(supply.maxDistance, 0, 100_000);
        supply.lockSeconds = Mth.m_14045_(supply.lockSeconds, 0, 3600);
        courier.timeoutSeconds = Mth.m_14045_(courier.timeoutSeconds, 15, 600);
        log.maxEntries = Mth.m_14045_(log.maxEntries, 50, 20_000);
        // Returning this lets defaults, fromJson and RulesStore assign the sanitized object in one
        // expression.
        return this;
    }
}
