// Part of the replacement of the maker's core library (de.peldedor.core): stores presets as one NBT
// file each under <game folder>/peldedor/presets/<namespace>/<path>/<file>.dat.
package de.peldedor.core.preset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PresetStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("peldedor_core/presets");
    public static final String EXTENSION = ".dat";

    private PresetStore() {}

    /** <game folder>/peldedor/presets */
    public static Path root(Path gameDir) {
        return gameDir.resolve("peldedor").resolve("presets");
    }

    /** The folder holding one type's presets. */
    public static Path folder(Path gameDir, ResourceLocation type) {
        String id = type.toString();
        int colon = id.indexOf(':');
        Path p = root(gameDir).resolve(colon < 0 ? "minecraft" : id.substring(0, colon));
        for (String part : id.substring(colon + 1).split("/")) {
            if (!part.isEmpty() && !part.equals(".") && !part.equals("..")) p = p.resolve(part);
        }
        return p;
    }

    /** The stored presets of a type, sorted by name (then file). Unreadable files are skipped. */
    public static List<Preset> list(Path gameDir, ResourceLocation type) {
        Path dir = folder(gameDir, type);
        List<Preset> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String n = f.getFileName().toString();
                if (!n.endsWith(EXTENSION) || !Files.isRegularFile(f)) continue;
                Preset p = read(f);
                if (p == null || !p.type.equals(type)) continue;
                p.file = n.substring(0, n.length() - EXTENSION.length());
                out.add(p);
            }
        } catch (IOException e) {
            LOGGER.warn("Could not list presets in {}", dir, e);
        }
        out.sort(Comparator.comparing((Preset p) -> p.name == null ? "" : p.name.toLowerCase(Locale.ROOT))
                .thenComparing(p -> p.file));
        return out;
    }

    /**
     * Writes the preset into its type's folder: over its own file when it has one, else into a
     * new file named after it. Sets {@code p.file} and returns the path.
     */
    public static Path save(Path gameDir, Preset p) throws IOException {
        Path dir = folder(gameDir, p.type);
        Files.createDirectories(dir);
        String file = p.file;
        if (file == null || !isSafe(file)) {
            String base = slug(p.name);
            file = base;
            for (int i = 2; Files.exists(dir.resolve(file + EXTENSION)); i++) file = base + "_" + i;
        }
        Path target = dir.resolve(file + EXTENSION);
        Path tmp = dir.resolve(file + EXTENSION + ".tmp");
        write(p.save(), tmp);
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        p.file = file;
        return target;
    }

    /** Removes the preset's file; false when it had none or it was already gone. */
    public static boolean delete(Path gameDir, Preset p) {
        if (p.file == null || !isSafe(p.file)) return false;
        try {
            return Files.deleteIfExists(folder(gameDir, p.type).resolve(p.file + EXTENSION));
        } catch (IOException e) {
            LOGGER.warn("Could not delete preset {}", p, e);
            return false;
        }
    }

    @Nullable
    public static Preset read(Path file) {
        try (InputStream in = Files.newInputStream(file);
             DataInputStream data = new DataInputStream(new BufferedInputStream(in))) {
            CompoundTag t = NbtIo.read(data);
            return t == null ? null : Preset.load(t);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read preset {}", file, e);
            return null;
        }
    }

    static void write(CompoundTag tag, Path file) throws IOException {
        try (OutputStream out = Files.newOutputStream(file);
             DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out))) {
            NbtIo.m_128941_(tag, data);
        }
    }

    /** A file name from a preset name: lower case letters, digits, '-' and '_' only. */
    static String slug(String name) {
        StringBuilder b = new StringBuilder();
        String s = name == null ? "" : name.toLowerCase(Locale.ROOT);
        for (int i = 0; i < s.length() && b.length() < 32; i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '_';
            if (ok) b.append(c);
            else if (b.length() > 0 && b.charAt(b.length() - 1) != '_') b.append('_');
        }
        while (b.length() > 0 && b.charAt(b.length() - 1) == '_') b.setLength(b.length() - 1);
        return b.length() == 0 ? "preset" : b.toString();
    }

    private static boolean isSafe(String file) {
        return !file.isEmpty() && file.equals(slugLike(file));
    }

    private static String slugLike(String f) {
        return f.replaceAll("[^a-z0-9_\\-]", "");
    }
}
