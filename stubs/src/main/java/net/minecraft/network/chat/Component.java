// Stand-in for Minecraft's net.minecraft.network.chat.Component (1.20.1, SRG names): styled text,
// literal or translatable (key + arguments), with appended siblings. getString() translates
// through net.minecraft.locale.Language. Serializer converts to and from JSON text.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * Holds only literal or translatable text, styled by colour and five flags. The Serializer here
 * reads and writes just text, translate, with, color, those flags and extra. Minecraft's JSON form
 * also carries click and hover events, insertion and font, and it has other content kinds such as
 * keybind, score, selector and nbt. Here those keys are dropped, and an object that holds only
 * such a kind throws.
 */
public interface Component extends FormattedText {
    /** Translatable text with arguments (Components, or anything shown by String.valueOf). */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.create(null, key, args);
    }

    /** Literal text. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.create(text, null, null);
    }

    /** Translatable text. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.create(null, key, null);
    }

    /** Empty text. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** Plain text: own contents (translated) followed by the siblings'. */
    @Override
    String getString();

    /** Mutable copy (same contents and style, copied sibling list). */
    MutableComponent m_6881_();

    // ---- plain members ----
    Style getStyle();

    List<Component> getSiblings();

    /** Literal text, or null for a translatable component. */
    @Nullable String literalText();

    /** Translation key, or null for a literal component. */
    @Nullable String translationKey();

    /** Translation arguments (empty for literals). */
    Object[] args();

    /** Own contents only (translated), without siblings. */
    String contentsString();

    /** JSON text form, both ways. */
    class Serializer {
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        private Serializer() {
        }

        /** Component from JSON text; null for JSON null. Throws JsonParseException on bad input. */
        @Nullable
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonNull() ? null : fromJson(e);
        }

        /** Component to JSON text. */
        public static String m_130703_(Component c) {
            return GSON.toJson(toJson(c));
        }

        public static JsonElement toJson(Component c) {
            JsonObject o = new JsonObject();
            if (c.translationKey() != null) {
                o.addProperty("translate", c.translationKey());
                if (c.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args()) {
                        if (a instanceof Component ac) with.add(toJson(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean b) with.add(b);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.literalText());
            }
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", colorName(s.getColor()));
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (s.underlined() != null) o.addProperty("underlined", s.underlined());
            if (s.strikethrough() != null) o.addProperty("strikethrough", s.strikethrough());
            if (s.obfuscated() != null) o.addProperty("obfuscated", s.obfuscated());
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toJson(sib));
                o.add("extra", extra);
            }
            return o;
        }

        public static MutableComponent fromJson(JsonElement e) {
            if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = fromJson(part);
                    if (first == null) first = c;
                    else first.m_7220_(c);
                }
                if (first == null) throw new JsonParseException("empty array is no text component");
                return first;
            }
            if (!e.isJsonObject()) throw new JsonParseException("not a text component: " + e);
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = Component.m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) args[i] = argFromJson(with.get(i));
                }
                c = Component.m_237110_(key, args);
            } else {
                throw new JsonParseException("don't know how to turn " + o + " into a text component");
            }
            Style s = Style.EMPTY;
            if (o.has("color")) s = s.withColor(parseColor(o.get("color").getAsString()));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            c.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }

        private static Object argFromJson(JsonElement e) {
            if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                if (p.isBoolean()) return p.getAsBoolean();
                if (p.isNumber()) {
                    BigDecimal d = p.getAsBigDecimal();
                    try {
                        long l = d.longValueExact();
                        return l == (int) l ? (Object) (int) l : (Object) l;
                    } catch (ArithmeticException notIntegral) {
                        return d.doubleValue();
                    }
                }
                return p.getAsString();
            }
            return fromJson(e);
        }

        private static String colorName(int rgb) {
            for (ChatFormatting f : ChatFormatting.values())
                if (f.getColor() != null && f.getColor() == rgb) return f.getName();
            return String.format("#%06X", rgb);
        }

        private static Integer parseColor(String s) {
            if (s.startsWith("#")) {
                try {
                    return Integer.parseInt(s.substring(1), 16) & 0xFFFFFF;
                } catch (NumberFormatException e) {
                    throw new JsonParseException("bad colour " + s);
                }
            }
            ChatFormatting f = ChatFormatting.getByName(s);
            if (f == null || !f.isColor()) throw new JsonParseException("unknown colour " + s);
            return f.getColor();
        }
    }
}
