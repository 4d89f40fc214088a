// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (1.20.1, SRG names): key codes
// (GLFW values) and the "is this key held" query. The host marks keys held with the plain
// setKeyDown; there is one window, so the handle passed to m_84830_ is not looked at.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    /** The unbound key (value -1). */
    public static final Key f_84822_ = new Key(-1);

    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    /** Is the key with this GLFW code held down in the window. */
    public static boolean m_84830_(long window, int key) {
        return isKeyDown(key);
    }

    public static synchronized boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    public static synchronized void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    public static synchronized void releaseAll() {
        HELD.clear();
    }

    /** A key of the keyboard, by its GLFW code. */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        @Override
        public String toString() {
            return "key:" + value;
        }
    }
}
