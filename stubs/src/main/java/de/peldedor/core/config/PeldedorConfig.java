// Replaces the maker's core library class de.peldedor.core.config.PeldedorConfig (working replacement
// written from its callers): collects a mod's options and keeps them in plain config files, the client
// options in <game folder>/config/<modid>-client.toml and the server options per world in
// <world folder>/serverconfig/<modid>-server.toml (loaded when a server starts).
package de.peldedor.core.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.DistExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PeldedorConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("peldedor_core/config");
    private static final List<PeldedorConfig> REGISTERED = new CopyOnWriteArrayList<>();
    private static boolean listening;

    private final String modId;
    private final List<ConfigOption<?>> options = new ArrayList<>();
    private boolean registered;
    @Nullable private Path clientDir;

    private PeldedorConfig(String modId) {
        this.modId = modId;
    }

    public static PeldedorConfig create(String modId) {
        return new PeldedorConfig(modId);
    }

    // --- declarations -------------------------------------------------------------------------

    public ConfigOption<Integer> serverInt(String path, int def, int min, int max, String comment) {
        return add(new ConfigOption<>(this, ConfigOption.Side.SERVER, ConfigOption.Kind.INT, path,
                clamp(def, min, max), comment, min, max, false));
    }

    public ConfigOption<Boolean> serverBool(String path, boolean def, String comment) {
        return add(new ConfigOption<>(this, ConfigOption.Side.SERVER, ConfigOption.Kind.BOOL, path, def, comment,
                0, 1, false));
    }

    public <E extends Enum<E>> ConfigOption<E> serverEnum(String path, E def, String comment) {
        if (def == null) throw new IllegalArgumentException("enum option " + path + " needs a default");
        return add(new ConfigOption<>(this, ConfigOption.Side.SERVER, ConfigOption.Kind.ENUM, path, def, comment,
                0, 0, false));
    }

    public ConfigOption<Boolean> clientBool(String path, boolean def, String comment, boolean flag) {
        return add(new ConfigOption<>(this, ConfigOption.Side.CLIENT, ConfigOption.Kind.BOOL, path, def, comment,
                0, 1, flag));
    }

    public ConfigOption<Integer> clientInt(String path, int def, int min, int max, String comment, boolean flag) {
        return add(new ConfigOption<>(this, ConfigOption.Side.CLIENT, ConfigOption.Kind.INT, path,
                clamp(def, min, max), comment, min, max, flag));
    }

    private synchronized <T> ConfigOption<T> add(ConfigOption<T> option) {
        if (registered) throw new IllegalStateException("config " + modId + " is already registered");
        for (ConfigOption<?> o : options) {
            if (o.side() == option.side() && o.path().equals(option.path())) {
                throw new IllegalArgumentException("duplicate config option " + modId + ":" + option.path());
            }
        }
        options.add(option);
        return option;
    }

    private static int clamp(int v, int min, int max) {
        if (min > max) throw new IllegalArgumentException("min " + min + " > max " + max);
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Ends the declarations: the client file is written/read at once when a client exists, the
     * server file whenever a server starts.
     */
    public synchronized void register() {
        if (registered) return;
        registered = true;
        REGISTERED.add(this);
        listenOnce();
        tryLoadClient();
    }

    private static synchronized void listenOnce() {
        if (listening) return;
        listening = true;
        MinecraftForge.EVENT_BUS.addListener(ServerStartingEvent.class, e -> loadServer(worldFolder(e.getServer())));
        MinecraftForge.EVENT_BUS.addListener(ServerStoppedEvent.class, e -> unloadServer());
    }

    // --- plain hooks for the host and tests ------------------------------------------------------

    /** Every config whose register() ran, in order. */
    public static List<PeldedorConfig> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }

    /** Loads (and writes where missing) every registered config's server file under worldDir/serverconfig. */
    public static void loadServer(Path worldDir) {
        for (PeldedorConfig c : REGISTERED) c.loadServerFrom(worldDir);
    }

    /** Forgets the server values (they throw again until the next server start). */
    public static void unloadServer() {
        for (PeldedorConfig c : REGISTERED) c.unload(ConfigOption.Side.SERVER);
    }

    /** The world folder of a server, as the server file is found from it. */
    public static Path worldFolder(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
    }

    public String modId() {
        return modId;
    }

    public Path clientFile(Path gameDir) {
        return gameDir.resolve("config").resolve(modId + "-client.toml");
    }

    public Path serverFile(Path worldDir) {
        return worldDir.resolve("serverconfig").resolve(modId + "-server.toml");
    }

    /** The game folder the client file was last loaded from, or null. */
    @Nullable
    public Path clientFolder() {
        return clientDir;
    }

    public void loadClientFrom(Path gameDir) {
        clientDir = gameDir;
        load(ConfigOption.Side.CLIENT, clientFile(gameDir));
    }

    public void loadServerFrom(Path worldDir) {
        load(ConfigOption.Side.SERVER, serverFile(worldDir));
    }

    // --- loading ---------------------------------------------------------------------------------

    /** Loads the client file if a client with a game folder exists and it is not loaded yet. */
    synchronized void tryLoadClient() {
        if (!registered || clientDir != null) return;
        boolean any = false;
        for (ConfigOption<?> o : options) any |= o.side() == ConfigOption.Side.CLIENT;
        if (!any) return;
        Path dir = clientGameFolder();
        if (dir != null) loadClientFrom(dir);
    }

    @Nullable
    private static Path clientGameFolder() {
        Path[] out = new Path[1];
        try {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> out[0] = ClientFolder.get());
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
        return out[0];
    }

    private void unload(ConfigOption.Side side) {
        if (side == ConfigOption.Side.CLIENT) clientDir = null;
        for (ConfigOption<?> o : options) if (o.side() == side) o.unload();
    }

    private synchronized void load(ConfigOption.Side side, Path file) {
        List<ConfigOption<?>> mine = new ArrayList<>();
        for (ConfigOption<?> o : options) if (o.side() == side) mine.add(o);
        if (mine.isEmpty()) return;

        String old = null;
        Map<String, String> values = new HashMap<>();
        if (Files.isRegularFile(file)) {
            try {
                old = Files.readString(file, StandardCharsets.UTF_8);
                values = parse(old);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read config {}, using defaults", file, e);
            }
        }
        for (ConfigOption<?> o : mine) o.load(values.get(o.path()));

        String text = render(side, mine);
        if (!text.equals(old)) {
            try {
                Files.createDirectories(file.getParent());
                Files.writeString(file, text, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LOGGER.warn("Could not write config {}", file, e);
            }
        }
    }

    private String render(ConfigOption.Side side, List<ConfigOption<?>> mine) {
        StringBuilder b = new StringBuilder();
        b.append("# ").append(modId).append(' ').append(side == ConfigOption.Side.CLIENT ? "client" : "server")
                .append(" options. One `path = value` line per option; numbers are clamped into their range, unreadable values reset to the default.\n\n");
        for (ConfigOption<?> o : mine) {
            b.append(o.help()).append(o.path()).append(" = ").append(o.currentText()).append("\n\n");
        }
        return b.toString();
    }

    /** Reads `path = value` lines; `[section]` headers prefix the following keys; `#` starts a comment. */
    static Map<String, String> parse(String text) {
        Map<String, String> out = new HashMap<>();
        String section = "";
        for (String line : text.split("\\R")) {
            String s = line.strip();
            if (s.isEmpty() || s.startsWith("#")) continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                section = s.substring(1, s.length() - 1).strip();
                continue;
            }
            int eq = s.indexOf('=');
            if (eq <= 0) continue;
            String key = s.substring(0, eq).strip();
            if (key.length() >= 2 && key.startsWith("\"") && key.endsWith("\"")) key = key.substring(1, key.length() - 1);
            String value = s.substring(eq + 1).strip();
            if (!value.startsWith("\"") && !value.startsWith("'")) {
                int hash = value.indexOf('#');
                if (hash >= 0) value = value.substring(0, hash).strip();
            } else {
                char q = value.charAt(0);
                int close = value.indexOf(q, 1);
                if (close > 0) value = value.substring(0, close + 1);
            }
            out.put(section.isEmpty() ? key : section + "." + key, value);
        }
        return out;
    }

    /** Client-only lookup of the game folder; loaded only through DistExecutor on the client. */
    private static final class ClientFolder {
        @Nullable
        static Path get() {
            Minecraft mc = Minecraft.m_91087_();
            return mc == null || mc.f_91069_ == null ? null : mc.f_91069_.toPath().toAbsolutePath().normalize();
        }
    }
}
