// Replaces the maker's core library class de.peldedor.core.config.ConfigOption (working replacement
// written from its callers): one typed option with default, bounds and help text, filled by PeldedorConfig.
package de.peldedor.core.config;

import java.util.Locale;

public final class ConfigOption<T> {

    /** Where an option lives: the client file or the per-world server file. */
    public enum Side { CLIENT, SERVER }

    /** How the value is written and read back. */
    enum Kind { INT, BOOL, ENUM }

    private final PeldedorConfig owner;
    private final Side side;
    private final Kind kind;
    private final String path;
    private final T defaultValue;
    private final String comment;
    private final int min;
    private final int max;

    private volatile T value;
    private volatile boolean loaded;

    ConfigOption(PeldedorConfig owner, Side side, Kind kind, String path, T defaultValue, String comment,
                 int min, int max, boolean flag) {
        this.owner = owner;
        this.side = side;
        this.kind = kind;
        this.path = path;
        this.defaultValue = defaultValue;
        this.comment = comment == null ? "" : comment;
        this.min = min;
        this.max = max;
    }

    /**
     * The loaded value. Throws IllegalStateException while the option's file has not been loaded
     * (server options before a server starts; client options without a game folder).
     */
    public T get() {
        if (!loaded && side == Side.CLIENT) owner.tryLoadClient();
        if (!loaded) {
            throw new IllegalStateException("Config option " + owner.modId() + ":" + path + " is not loaded yet");
        }
        return value;
    }

    public String path() { return path; }
    public Side side() { return side; }

    void unload() {
        loaded = false;
        value = null;
    }

    /**
     * Sets the value from the file's text: ints are clamped into [min,max], and a missing or
     * unreadable value becomes the default.
     */
    void load(String raw) {
        T parsed = raw == null ? null : parse(raw.trim());
        value = parsed == null ? defaultValue : parsed;
        loaded = true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private T parse(String raw) {
        String s = unquote(raw);
        switch (kind) {
            case INT -> {
                long v;
                try {
                    v = Long.parseLong(s);
                } catch (NumberFormatException e) {
                    try {
                        double d = Double.parseDouble(s);
                        if (Double.isNaN(d)) return null;
                        v = (long) d;
                    } catch (NumberFormatException e2) {
                        return null;
                    }
                }
                return (T) Integer.valueOf((int) Math.max(min, Math.min(max, v)));
            }
            case BOOL -> {
                if (s.equalsIgnoreCase("true")) return (T) Boolean.TRUE;
                if (s.equalsIgnoreCase("false")) return (T) Boolean.FALSE;
                return null;
            }
            default -> {
                Class<? extends Enum> type = ((Enum) defaultValue).getDeclaringClass();
                for (Object c : type.getEnumConstants()) {
                    if (((Enum) c).name().equals(s)) return (T) c;
                }
                for (Object c : type.getEnumConstants()) {
                    if (((Enum) c).name().equalsIgnoreCase(s.toUpperCase(Locale.ROOT))) return (T) c;
                }
                return null;
            }
        }
    }

    /** The value as written to the file. */
    String format(Object v) {
        if (v == null) return "";
        return kind == Kind.ENUM ? "\"" + ((Enum<?>) v).name() + "\"" : String.valueOf(v);
    }

    String currentText() {
        return format(loaded ? value : defaultValue);
    }

    /** Help-text lines written above the option. */
    String help() {
        StringBuilder b = new StringBuilder();
        for (String line : comment.split("\\R")) b.append("# ").append(line).append('\n');
        if (kind == Kind.INT) {
            b.append("# Range: ").append(min).append(" ~ ").append(max).append(", default ").append(defaultValue).append('\n');
        } else if (kind == Kind.ENUM) {
            StringBuilder names = new StringBuilder();
            for (Object c : ((Enum<?>) defaultValue).getDeclaringClass().getEnumConstants()) {
                if (names.length() > 0) names.append(", ");
                names.append(((Enum<?>) c).name());
            }
            b.append("# Allowed: ").append(names).append("; default ").append(((Enum<?>) defaultValue).name()).append('\n');
        } else {
            b.append("# Default: ").append(defaultValue).append('\n');
        }
        return b.toString();
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            return s.substring(1, s.length() - 1).trim();
        }
        return s;
    }
}
