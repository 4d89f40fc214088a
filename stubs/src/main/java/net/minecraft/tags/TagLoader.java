// Stand-in helper (plain, no single Minecraft counterpart; plays the part of the game's tag
// loading): tag membership read from every data/<ns>/tags/<dir>/<path>.json on the class path,
// where <dir> is "blocks", "fluids", "items", "entity_types" (else the registry name + "s").
// Files with the same id are merged; "replace" is ignored; "#ns:other" entries include that tag
// (recursively); entries may be {"id": ..., "required": false}. Results are cached per tag.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class TagLoader {
    private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    /** True if the entry id is in the tag. */
    public static boolean contains(TagKey<?> tag, ResourceLocation entryId) {
        return entries(tag).contains(entryId);
    }

    /** Every entry id of the tag (resolved, unmodifiable). */
    public static Set<ResourceLocation> entries(TagKey<?> tag) {
        return entries(folder(tag.registry().m_135782_()), tag.location(), new HashSet<>());
    }

    static String folder(ResourceLocation registry) {
        return switch (registry.getPath()) {
            case "block" -> "blocks";
            case "fluid" -> "fluids";
            case "item" -> "items";
            case "entity_type" -> "entity_types";
            default -> registry.getPath() + "s";
        };
    }

    private static Set<ResourceLocation> entries(String dir, ResourceLocation id, Set<String> visiting) {
        String key = dir + "|" + id;
        Set<ResourceLocation> cached = CACHE.get(key);
        if (cached != null) return cached;
        if (!visiting.add(key)) return Set.of(); // cycle
        Set<ResourceLocation> out = new LinkedHashSet<>();
        String path = "data/" + id.getNamespace() + "/tags/" + dir + "/" + id.getPath() + ".json";
        try {
            Enumeration<URL> urls = loader().getResources(path);
            while (urls.hasMoreElements()) read(urls.nextElement(), dir, out, visiting);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read tag " + path, e);
        }
        Set<ResourceLocation> result = Collections.unmodifiableSet(out);
        CACHE.put(key, result);
        return result;
    }

    private static void read(URL url, String dir, Set<ResourceLocation> out, Set<String> visiting) throws IOException {
        JsonObject json;
        try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
        for (JsonElement e : values) {
            String entry = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (entry.startsWith("#")) {
                ResourceLocation other = ResourceLocation.m_135820_(entry.substring(1));
                if (other != null) out.addAll(entries(dir, other, visiting));
            } else {
                ResourceLocation rl = ResourceLocation.m_135820_(entry);
                if (rl != null) out.add(rl);
            }
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : TagLoader.class.getClassLoader();
    }
}
