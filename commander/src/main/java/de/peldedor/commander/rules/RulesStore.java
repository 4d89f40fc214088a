package de.peldedor.commander.rules;

import de.peldedor.commander.Commander;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Holds the live {@link Rules}, loaded from and saved to rules.json in the world folder. */
public final class RulesStore {

    /**
     * This is plain built-in Rules until load runs; config defaults apply only through load.
     */
    private static Rules current = new Rules();

    private RulesStore() {}

    public static Rules get() {
        return current;
    }

    public static Path dir(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("rkdcommander");
    }

    public static void load(MinecraftServer server) {
        Path file = dir(server).resolve("rules.json");
        if (Files.exists(file)) {
            try {
                // A readable file is used as is and not rewritten here.
                current = Rules.fromJson(Files.readString(file, StandardCharsets.UTF_8));
                return;
            } catch (IOException | RuntimeException e) {
                // After a read or parse failure, the unreadable file is kept as rules.json.bak and
                // defaults are saved below in its place.
                Commander.LOGGER.error("Could not read {}, using defaults", file, e);
                try {
                    Files.copy(file, file.resolveSibling("rules.json.bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copy) {
                    Commander.LOGGER.error("Could not back up {}", file, copy);
                }
            }
        }
        current = Rules.defaults();
        save(server);
    }

    /** Sanitizes, applies and saves new rules. */
    public static void set(MinecraftServer server, Rules rules) {
        // sanitize changes the passed object in place, and that same object becomes the live
        // rules.
        current = rules.sanitize();
        save(server);
    }

    /** Sanitizes and applies rules without writing to disk. */
    public static void setTransient(Rules rules) {
        // The file keeps the old rules until the next set or a load that writes defaults.
        current = rules.sanitize();
    }

    private static void save(MinecraftServer server) {
        try {
            Path dir = dir(server);
            Files.createDirectories(dir);
            // The write goes to a temp file first, so a failed write leaves the previous
            // rules.json in place.
            Path tmp = dir.resolve("rules.json.tmp");
            Files.writeString(tmp, current.toJson(), StandardCharsets.UTF_8);
            Files.move(tmp, dir.resolve("rules.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed save is only logged; the new rules stay live in memory.
            Commander.LOGGER.error("Could not save rules", e);
        }
    }
}
