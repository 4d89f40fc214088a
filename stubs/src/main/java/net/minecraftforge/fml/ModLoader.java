// Stand-in for Forge's net.minecraftforge.fml.ModLoader (the FML loading sequence, plain): finds the
// mods on the class path the way Forge does -- every META-INF/mods.toml names its mods ([[mods]]
// modId="..."), and the class in the same class-path root (directory or jar) annotated
// @Mod("<that id>") is the entry class -- constructs each mod with its own mod bus and records it
// in ModList. postModEvent posts an event on every mod bus, in load order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]*)\"");

    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    /** Loads every mod on the class path of the context class loader (once; later calls do nothing). */
    public static synchronized void loadMods() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        loadMods(loader == null ? ModLoader.class.getClassLoader() : loader);
    }

    public static synchronized void loadMods(ClassLoader loader) {
        if (loaded) return;
        loaded = true;
        Set<URL> tomls = new LinkedHashSet<>();
        try {
            Enumeration<URL> e = loader.getResources(MODS_TOML);
            while (e.hasMoreElements()) tomls.add(e.nextElement());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + MODS_TOML, e);
        }
        for (URL toml : tomls) {
            List<String> ids;
            List<String> classes;
            try {
                ids = modIds(toml);
                classes = ids.isEmpty() ? List.of() : modClassCandidates(toml);
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read mod at " + toml, e);
            }
            for (String id : ids) {
                Class<?> entry = findEntry(loader, classes, id);
                if (entry == null) LOGGER.warn("Mod {} ({}) has no @Mod class", id, toml);
                construct(id, entry);
            }
        }
    }

    /** The modId values of the [[mods]] tables of one mods.toml. */
    static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        boolean inMods = false;
        // This stub scans mods.toml line by line with a regex, so it finds only a double-quoted
        // modId written on its own line inside a [[mods]] table; Forge parses the whole file as
        // TOML.
        for (String raw : text.split("\\R")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                inMods = line.replace(" ", "").equals("[[mods]]");
                continue;
            }
            if (!inMods) continue;
            Matcher m = MOD_ID.matcher(line);
            if (m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** Names of the classes in the mods.toml's class-path root whose bytes mention @Mod. */
    private static List<String> modClassCandidates(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection c = (JarURLConnection) toml.openConnection();
            c.setUseCaches(false);
            try (JarFile jar = new JarFile(Paths.get(c.getJarFileURL().toURI()).toFile())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry je = e.nextElement();
                    if (!je.getName().endsWith(".class") || je.getName().contains("-")) continue;
                    try (InputStream in = jar.getInputStream(je)) {
                        if (mentionsMod(in.readAllBytes())) names.add(className(je.getName()));
                    }
                }
            }
        } else if ("file".equals(toml.getProtocol())) {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    if (!rel.endsWith(".class") || rel.contains("-")) continue;
                    if (mentionsMod(Files.readAllBytes(p))) names.add(className(rel));
                }
            }
        } else {
            throw new IOException("Unsupported class path entry " + toml);
        }
        return names;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean mentionsMod(byte[] bytes) {
        outer:
        for (int i = 0; i + MOD_DESCRIPTOR.length <= bytes.length; i++) {
            for (int j = 0; j < MOD_DESCRIPTOR.length; j++)
                if (bytes[i + j] != MOD_DESCRIPTOR[j]) continue outer;
            return true;
        }
        return false;
    }

    private static Class<?> findEntry(ClassLoader loader, List<String> candidates, String id) {
        for (String name : candidates) {
            Class<?> c;
            try {
                c = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(id)) return c;
        }
        return null;
    }

    private static void construct(String id, Class<?> entry) {
        IEventBus bus = new EventBus("mod:" + id);
        BUSES.put(id, bus);
        Object instance = null;
        if (entry != null) {
            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(id, bus));
            try {
                instance = entry.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new IllegalStateException("Failed to construct mod " + id + " (" + entry.getName() + ")", cause);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
        ModList.get().addMod(id, instance);
        LOGGER.info("Loaded mod {}", id);
    }

    /** Posts the event on every mod bus, in load order. */
    public static void postModEvent(Event event) {
        for (IEventBus bus : new ArrayList<>(BUSES.values())) bus.post(event);
    }
}
