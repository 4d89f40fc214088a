// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat (1.20.1): the layout of a vertex,
// here only a name and its element names; Mode is the kind of primitive.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return name + elements;
    }

    /** Primitive kinds; the number is how many vertices one primitive takes (fans: at least 3). */
    public enum Mode {
        LINES(2), LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        Mode(int primitiveLength) {
        }
    }
}
