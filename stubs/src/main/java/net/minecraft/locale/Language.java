// Stand-in for Minecraft's net.minecraft.locale.Language (1.20.1): the English translation table,
// read from every assets/<ns>/lang/en_us.json on the class path (class path roots found through
// ClassLoader.getResources("assets") and java.class.path, directories and jars). Later files
// override earlier keys. A missing key translates to itself.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;
    private final Map<String, String> table;

    public Language(Map<String, String> table) {
        this.table = Collections.unmodifiableMap(new HashMap<>(table));
    }

    /** The table loaded from the class path (loaded on first use). */
    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                // The table is loaded once and then kept; the game's Language also offers inject
                // to put another instance in place, and this stub has no such method.
                if (instance == null) instance = new Language(loadClassPath());
                l = instance;
            }
        }
        return l;
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    // ---- loading ---------------------------------------------------------------------------

    private static Map<String, String> loadClassPath() {
        Map<String, String> out = new HashMap<>();
        for (URL url : langFiles()) {
            try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet())
                    if (e.getValue().isJsonPrimitive()) out.put(e.getKey(), e.getValue().getAsString());
            } catch (IOException | RuntimeException e) {
                // One unreadable or malformed language file makes the whole load fail here,
                // whereas the game's default loader logs the error for that file and goes on.
                throw new IllegalStateException("cannot read language file " + url, e);
            }
        }
        return out;
    }

    private static Set<URL> langFiles() {
        Set<String> roots = new LinkedHashSet<>();
        Set<URL> files = new LinkedHashSet<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = Language.class.getClassLoader();
            Enumeration<URL> urls = cl.getResources("assets");
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if ("file".equals(u.getProtocol())) {
                    Path assets = Paths.get(u.toURI());
                    if (roots.add(assets.getParent().toAbsolutePath().normalize().toString())) scanDir(assets, files);
                } else if ("jar".equals(u.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) u.openConnection();
                    File jar = new File(c.getJarFileURL().toURI());
                    if (roots.add(jar.getAbsoluteFile().toPath().normalize().toString())) scanJar(jar, files);
                }
            }
            String cp = System.getProperty("java.class.path", "");
            for (String entry : cp.split(File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                File f = new File(entry);
                if (!f.exists() || !roots.add(f.getAbsoluteFile().toPath().normalize().toString())) continue;
                if (f.isDirectory()) {
                    Path assets = f.toPath().resolve("assets");
                    if (Files.isDirectory(assets)) scanDir(assets, files);
                } else if (f.getName().endsWith(".jar")) {
                    scanJar(f, files);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan the class path for language files", e);
        }
        return files;
    }

    private static void scanDir(Path assets, Set<URL> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(lang)) out.add(lang.toUri().toURL());
            }
        }
    }

    private static void scanJar(File jar, Set<URL> out) throws IOException {
        try (JarFile jf = new JarFile(jar)) {
            List<JarEntry> entries = Collections.list(jf.entries());
            for (JarEntry e : entries)
                if (LANG_ENTRY.matcher(e.getName()).matches())
                    out.add(new URL("jar:" + jar.toURI().toURL() + "!/" + e.getName()));
        }
    }
}
