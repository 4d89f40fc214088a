// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (1.20.1, SRG names): the
// one Component implementation: literal text or a translation key with arguments, a style and
// appended siblings. Translation: Language's template (the key itself if missing) with "%s" taking
// the next argument, "%1$s" the numbered one, "%%" a percent sign.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent create(@Nullable String text, @Nullable String key, @Nullable Object[] args) {
        if (text == null && key == null) throw new NullPointerException("text");
        return new MutableComponent(text, key, args == null ? new Object[0] : args.clone());
    }

    // ---- SRG members ----
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting f) {
        // A non-colour format such as BOLD leaves the style unchanged here, because this stub's
        // Style.applyFormat handles colours only.
        style = style.applyFormat(f);
        return this;
    }

    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    // ---- plain members ----
    public MutableComponent setStyle(Style s) {
        style = Objects.requireNonNull(s);
        return this;
    }

    @Override public Style getStyle() { return style; }
    /**
     * Callers get a read-only view here, so adding through it throws. In Minecraft,
     * MutableComponent returns its own sibling list.
     */
    @Override public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }
    @Override @Nullable public String literalText() { return text; }
    @Override @Nullable public String translationKey() { return key; }
    @Override public Object[] args() { return args.clone(); }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(contentsString());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public String contentsString() {
        if (text != null) return text;
        Language lang = Language.getInstance();
        if (!lang.has(key)) return key;
        return format(lang.getOrDefault(key), args);
    }

    /** Fills "%s", "%n$s" and "%%" in a template (plain). */
    public static String format(String template, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                i++;
                continue;
            }
            char d = template.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i += 2;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i += 2;
            } else {
                int j = i + 1;
                while (j < template.length() && Character.isDigit(template.charAt(j))) j++;
                if (j > i + 1 && j + 1 < template.length() && template.charAt(j) == '$' && template.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(template.substring(i + 1, j)) - 1));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.text, text) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String own = text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return own + (style.isEmpty() ? "" : ", " + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}
