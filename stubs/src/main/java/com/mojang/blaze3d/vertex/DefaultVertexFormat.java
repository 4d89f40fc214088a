// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat (1.20.1, SRG names): the
// vertex formats the mod names.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    /** Block vertices: position, colour, uv, light, normal. */
    public static final VertexFormat f_85811_ = new VertexFormat("block",
            List.of("position", "color", "uv0", "uv2", "normal"));
    /** Position and colour. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color",
            List.of("position", "color"));

    private DefaultVertexFormat() {}
}
