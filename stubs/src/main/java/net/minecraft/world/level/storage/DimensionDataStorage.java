// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (1.20.1, SRG names):
// a level's saved data by name, read from <dataFolder>/<name>.dat on first use and written back by
// save() (the server calls it when saving or stopping).
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** The data with that name: cached, else loaded from its file, else made by create. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            d = get(load, name);
            if (d == null) {
                d = create.get();
                cache.put(name, d);
            }
        }
        return (T) d;
    }

    /** The data with that name if cached or on disk, else null (plain). */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d != null) return (T) d;
        File f = file(name);
        if (!f.isFile()) return null;
        try {
            CompoundTag root = NbtIo.readCompressed(f);
            T loaded = load.apply(root.m_128469_("data"));
            cache.put(name, loaded);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException("could not load data " + f, e);
        }
    }

    /** File of a data name (plain). */
    public File file(String name) {
        return dataFolder.resolve(name + ".dat").toFile();
    }

    /** Writes every dirty data (plain). */
    public void save() {
        cache.forEach((name, d) -> d.save(file(name)));
    }
}
