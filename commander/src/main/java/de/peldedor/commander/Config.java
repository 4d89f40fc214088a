/*
 * Declares the mod's server and client options in one place. Every field stays null until register
 * runs, which happens once from the mod constructor. Server options hold the admin permission
 * rules and the defaults given to new worlds. Client options control the view, the HUD, sounds and
 * the Xaero waypoint offer.
 */
package de.peldedor.commander;

import de.peldedor.commander.rules.Access;
import de.peldedor.commander.rules.Rules;
import de.peldedor.core.config.ConfigOption;
import de.peldedor.core.config.PeldedorConfig;

/**
 * All config options.
 */
public final class Config {

    /**
     * Admin access comes either from the operator level (0 to 4, default 2) or, when ADMIN_OWNER
     * is set, from owning a singleplayer or LAN world.
     */
    public static ConfigOption<Integer> ADMIN_LEVEL;
    public static ConfigOption<Boolean> ADMIN_OWNER;

    /**
     * Only the starting values for a new world's rules; a world that already exists keeps its own
     * stored values.
     */
    public static ConfigOption<Access.Who> DEFAULT_VIEW_ACCESS;
    public static ConfigOption<Rules.CaveMode> DEFAULT_CAVE_MODE;
    public static ConfigOption<Integer> DEFAULT_RETENTION;
    public static ConfigOption<Integer> DEFAULT_DELAY;
    public static ConfigOption<Boolean> DEFAULT_COURIER;
    public static ConfigOption<Boolean> DEFAULT_BUY;

    /**
     * Client-side options, read through get() on the client, for example by the sound handling in
     * the network handler and by the hello message.
     */
    public static ConfigOption<Boolean> AUTO_EXIT;
    public static ConfigOption<Boolean> DAMAGE_WARNING;
    public static ConfigOption<Boolean> HUD_MARKERS;
    public static ConfigOption<Boolean> HUD_LIST;
    public static ConfigOption<Boolean> HUD_ROUTES;
    public static ConfigOption<Boolean> SOUNDS;
    public static ConfigOption<Boolean> XAERO;
    public static ConfigOption<Integer> TRAIL_WIDTH;

    private Config() {}

    /**
     * Must run before any option's get() is called; every field is assigned here and nowhere else.
     */
    static void register() {
        PeldedorConfig cfg = PeldedorConfig.create(Commander.MOD_ID);

        ADMIN_LEVEL = cfg.serverInt("admin.permissionLevel", 2, 0, 4,
                "Operator level needed for the admin panel (shop, rules, audit log).");
        ADMIN_OWNER = cfg.serverBool("admin.singleplayerOwner", true,
                "The owner of a singleplayer/LAN world may use the admin panel even without cheats.");

        DEFAULT_VIEW_ACCESS = cfg.serverEnum("defaults.viewAccess", Access.Who.EVERYONE,
                "New worlds: who may open the commander view (NOBODY, OPS, PARTY_LEADERS, EVERYONE, LISTED).");
        DEFAULT_CAVE_MODE = cfg.serverEnum("defaults.caveViewMode", Rules.CaveMode.EXPLORED_ONLY,
                "New worlds: cave view. EXPLORED_ONLY shows only what the party has explored, FULL shows everything (x-ray), OFF = surface only.");
        // Trails last 30 minutes by default; the config accepts 5 to 240 minutes.
        DEFAULT_RETENTION = cfg.serverInt("defaults.trailRetentionMinutes", 30, 5, 240,
                "New worlds: how long trails are kept (minutes).");
        // A value of 0 is allowed, which means no delay before a delivery arrives.
        DEFAULT_DELAY = cfg.serverInt("defaults.supplyDelaySeconds", 5, 0, 600,
                "New worlds: delay before a supply delivery arrives (seconds).");
        DEFAULT_COURIER = cfg.serverBool("defaults.courierEnabled", true,
                "New worlds: deliveries by courier dog are possible.");
        DEFAULT_BUY = cfg.serverBool("defaults.buyEnabled", true,
                "New worlds: commanders may buy supplies from the shop (XP levels / emeralds).");

        AUTO_EXIT = cfg.clientBool("view.autoExitOnDamage", true,
                "Close the commander view when your own body takes damage.", true);
        DAMAGE_WARNING = cfg.clientBool("view.damageWarning", true,
                "Show a warning in the commander view when your body is hurt or in danger.", true);
        HUD_MARKERS = cfg.clientBool("hud.markers", true,
                "Show commander pings in the world (through walls, with distance).", true);
        HUD_LIST = cfg.clientBool("hud.markerList", true,
                "Show the list of active pings and deliveries at the screen edge.", true);
        HUD_ROUTES = cfg.clientBool("hud.routes", true,
                "Show suggested routes as a ribbon on the ground.", true);
        SOUNDS = cfg.clientBool("hud.sounds", true,
                "Play a sound for new pings and deliveries.", false);
        XAERO = cfg.clientBool("compat.xaeroWaypoints", true,
                "Offer commander pings as Xaero's Minimap waypoints (if Xaero's Minimap is installed).", false);
        TRAIL_WIDTH = cfg.clientInt("view.trailWidth", 2, 1, 4,
                "Width of the trails in the commander view (pixels).", false);

        // Called after all options are declared, so that every option above is part of what gets
        // registered.
        cfg.register();
    }
}
