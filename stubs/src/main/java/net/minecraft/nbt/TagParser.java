// Stand-in for Minecraft's net.minecraft.nbt.TagParser (1.20.1, SRG names): parses SNBT text
// (the form CompoundTag.toString() writes) back into tags. Bad input throws
// IllegalArgumentException.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** Parses a whole SNBT compound. */
    public static CompoundTag m_129359_(String text) {
        TagParser p = new TagParser(text);
        p.skip();
        CompoundTag tag = p.compound();
        p.skip();
        if (p.pos != text.length()) throw p.error("trailing data");
        return tag;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException(what + " at position " + pos + ": " + s);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        skip();
        if (pos >= s.length()) throw error("unexpected end");
        return s.charAt(pos);
    }

    private void expect(char c) {
        if (peek() != c) throw error("expected '" + c + "'");
        pos++;
    }

    private static boolean plainChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String word() {
        int start = pos;
        while (pos < s.length() && plainChar(s.charAt(pos))) pos++;
        if (start == pos) throw error("expected a value");
        return s.substring(start, pos);
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (true) {
            if (pos >= s.length()) throw error("unclosed string");
            char c = s.charAt(pos++);
            if (c == q) return b.toString();
            if (c == '\\') {
                if (pos >= s.length()) throw error("unclosed string");
                c = s.charAt(pos++);
                // Accepts \\, \" and \' inside either kind of quote, unlike Minecraft, whose
                // Brigadier reader allows escaping only the backslash and the closing quote
                // character.
                if (c != '\\' && c != '"' && c != '\'') throw error("bad escape");
            }
            b.append(c);
        }
    }

    private String key() {
        char c = peek();
        return c == '"' || c == '\'' ? quoted() : word();
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        while (true) {
            // An empty quoted key such as "" is accepted here, unlike Minecraft, which rejects an
            // empty key.
            String k = key();
            expect(':');
            tag.m_128365_(k, value());
            char c = peek();
            pos++;
            if (c == '}') return tag;
            // A comma must be followed by another entry, so {a:1,} throws here, while Minecraft
            // accepts a trailing comma before '}'.
            if (c != ',') throw error("expected ',' or '}'");
        }
    }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return listOrArray();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        return typed(word());
    }

    private static Tag typed(String w) {
        try {
            if (FLOAT.matcher(w).matches()) return new FloatTag(Float.parseFloat(w.substring(0, w.length() - 1)));
            if (BYTE.matcher(w).matches()) return new ByteTag(Byte.parseByte(w.substring(0, w.length() - 1)));
            if (LONG.matcher(w).matches()) return new LongTag(Long.parseLong(w.substring(0, w.length() - 1)));
            if (SHORT.matcher(w).matches()) return new ShortTag(Short.parseShort(w.substring(0, w.length() - 1)));
            if (INT.matcher(w).matches()) return new IntTag(Integer.parseInt(w));
            if (DOUBLE.matcher(w).matches()) return new DoubleTag(Double.parseDouble(w.substring(0, w.length() - 1)));
            if (DOUBLE_PLAIN.matcher(w).matches()) return new DoubleTag(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string
        }
        if (w.equalsIgnoreCase("true")) return new ByteTag((byte) 1);
        if (w.equalsIgnoreCase("false")) return new ByteTag((byte) 0);
        return StringTag.m_129297_(w);
    }

    private Tag listOrArray() {
        expect('[');
        skip();
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Tag> items = items();
            int n = items.size();
            switch (kind) {
                case 'B': {
                    byte[] a = new byte[n];
                    for (int i = 0; i < n; i++) a[i] = element(items.get(i), Tag.TAG_BYTE).getAsByte();
                    return new ByteArrayTag(a);
                }
                case 'I': {
                    int[] a = new int[n];
                    for (int i = 0; i < n; i++) a[i] = element(items.get(i), Tag.TAG_INT).getAsInt();
                    return new IntArrayTag(a);
                }
                default: {
                    long[] a = new long[n];
                    for (int i = 0; i < n; i++) a[i] = element(items.get(i), Tag.TAG_LONG).getAsLong();
                    return new LongArrayTag(a);
                }
            }
        }
        ListTag list = new ListTag();
        try {
            list.addAll(items());
        } catch (UnsupportedOperationException e) {
            throw error("mixed element types in list");
        }
        return list;
    }

    private NumericTag element(Tag t, byte type) {
        // An int element is also accepted in a long array, so [L;1,2] parses here, while Minecraft
        // requires each element to be exactly the array's element type.
        if (t instanceof NumericTag n && (t.getId() == type || type == Tag.TAG_LONG && t.getId() == Tag.TAG_INT
                || t.getId() == Tag.TAG_BYTE && type == Tag.TAG_BYTE)) return n;
        throw error("wrong element type in array: " + t);
    }

    /** Comma-separated values up to and including the closing ']'. */
    private List<Tag> items() {
        List<Tag> out = new ArrayList<>();
        if (peek() == ']') {
            pos++;
            return out;
        }
        while (true) {
            out.add(value());
            char c = peek();
            pos++;
            if (c == ']') return out;
            // As in compounds, a trailing comma such as [1,] throws here but is accepted by
            // Minecraft.
            if (c != ',') throw error("expected ',' or ']'");
        }
    }
}
