package de.peldedor.commander.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** "Who may use this feature". Players are listed by name or UUID, compared case-insensitively. */
public final class Access {

    public enum Who { NOBODY, OPS, PARTY_LEADERS, EVERYONE, LISTED }

    public Who who = Who.EVERYONE;
    public List<String> players = new ArrayList<>();
    /** Admins always pass, independent of {@link #who}. */
    public boolean opsAlways = true;

    public Access() {}

    public Access(Who who) {
        this.who = who;
    }

    /**
     * The copy gets its own player list, so edits to it do not reach this object.
     */
    public Access copy() {
        Access a = new Access(who);
        a.players = new ArrayList<>(players);
        a.opsAlways = opsAlways;
        return a;
    }

    /** Pure decision; the caller resolves the booleans. */
    public boolean allows(String name, String uuid, boolean admin, boolean leader) {
        // This runs before the switch, so with opsAlways an admin passes even under NOBODY.
        if (admin && opsAlways) return true;
        // An entry matches either the name or the UUID. The result only matters for PARTY_LEADERS
        // and LISTED.
        boolean listed = players.stream().anyMatch(
                p -> p.equalsIgnoreCase(name) || p.equalsIgnoreCase(uuid));
        return switch (who) {
            case NOBODY -> false;
            case OPS -> admin;
            case PARTY_LEADERS -> leader || listed;
            case EVERYONE -> true;
            case LISTED -> listed;
        };
    }

    /** Fills nulls and drops blank, overlong and duplicate entries, keeping at most 200. */
    void sanitize() {
        if (who == null) who = Who.EVERYONE;
        if (players == null) players = new ArrayList<>();
        List<String> clean = new ArrayList<>();
        for (String p : players) {
            // The cap counts kept entries, so once 200 are kept every later entry is dropped.
            if (p == null || p.isBlank() || clean.size() >= 200) continue;
            String t = p.trim();
            // The 40-character limit applies to the trimmed value.
            if (t.length() > 40) continue;
            // Among case-insensitive duplicates, the first spelling is kept.
            if (clean.stream().noneMatch(c -> c.equalsIgnoreCase(t))) clean.add(t);
        }
        players = clean;
    }

    @Override
    public String toString() {
        return who.name().toLowerCase(Locale.ROOT) + (players.isEmpty() ? "" : " " + players);
    }
}
