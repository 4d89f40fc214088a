package de.peldedor.commander.compat;

import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.MarkerType;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional integration with Xaero's maps: markers are sent as Xaero waypoint share strings in
 * chat to players registered as Xaero users.
 */
public final class Xaero {

    /** Players registered as running Xaero on their client. */
    private static final Set<UUID> USERS = new HashSet<>();

    private Xaero() {
    }

    public static void setUser(UUID player, boolean uses) {
        if (uses) USERS.add(player);
        else USERS.remove(player);
    }

    public static boolean uses(UUID player) {
        return USERS.contains(player);
    }

    public static void forget(UUID player) {
        USERS.remove(player);
    }

    /** Xaero colour index for each marker type. */
    static int color(MarkerType t) {
        // Exhaustive switch: a new MarkerType will not compile until it gets a colour here.
        return switch (t) {
            case GO -> 10; case ORE -> 11; case DANGER -> 12;
            case REGROUP -> 13; case LOOT -> 14; case SUPPLY -> 6;
        };
    }

    /**
     * The share string in Xaero's layout:
     * {@code xaero-waypoint:name:symbol:x:y:z:color:disabled:type:set}.
     *
     * <p>Colons in the name and dimension are replaced with {@code ^col^}, since the fields are
     * separated by {@code :}; the name is cut to 32 characters.
     */
    public static String format(Marker m, String name) {
        // Colons are escaped before the cut so no raw separator reaches the share string.
        String clean = name.replace(":", "^col^");
        if (clean.length() > 32) clean = clean.substring(0, 32);
        // Symbol is the type's first letter: DANGER gives "D".
        String initials = m.type.name().substring(0, 1);
        // Vanilla dimensions drop their namespace ("minecraft:the_nether" becomes "the_nether");
        // others keep it escaped, "mymod:deep" becomes "mymod^col^deep".
        String dim = m.dim.startsWith("minecraft:")
                ? m.dim.substring("minecraft:".length()) : m.dim.replace(":", "^col^");
        // Floor rather than a plain cast, so x=-3.7 becomes -4, not -3.
        return "xaero-waypoint:" + clean + ":" + initials + ":"
                + (int) Math.floor(m.x) + ":" + (int) Math.floor(m.y) + ":" + (int) Math.floor(m.z)
                + ":" + color(m.type) + ":false:0:Internal-" + dim + "-waypoints";
    }

    /** Shares a marker to one player if they are registered as a Xaero user. */
    public static void share(ServerPlayer to, Marker m, String name) {
        // Players not registered as Xaero users receive nothing.
        if (uses(to.m_20148_()))
            to.m_213846_(Component.m_237113_(format(m, name)));
    }
}
