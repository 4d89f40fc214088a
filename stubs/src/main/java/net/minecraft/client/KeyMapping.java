// Stand-in for Minecraft's net.minecraft.client.KeyMapping (1.20.1, SRG names): a named key
// binding. Every mapping made is kept in a list; a press of its key (or a press by name, for
// unbound keys) queues a click that m_90859_ consumes. The plain static click method is how the
// host presses keys while no screen is open.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Consumes one queued press; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Does a key event (GLFW key code) match this binding; an unbound mapping matches nothing. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return key != -1 && keyCode == key;
    }

    public int getKey() {
        return key;
    }

    /** Queues one press. */
    public void click() {
        clickCount++;
    }

    /** All mappings made so far, in the order they were made. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    @Nullable
    public static KeyMapping byName(String name) {
        for (KeyMapping k : all()) if (k.name.equals(name)) return k;
        return null;
    }

    /** Queues a press on every mapping bound to the key; true if there was one. */
    public static boolean click(int keyCode) {
        boolean any = false;
        for (KeyMapping k : all()) {
            if (k.key != -1 && k.key == keyCode) {
                k.click();
                any = true;
            }
        }
        return any;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
