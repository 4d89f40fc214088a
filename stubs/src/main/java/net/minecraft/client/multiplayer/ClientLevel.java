// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (1.20.1, SRG names): the
// client's view of a level. It mirrors a server level: blocks, entities, players and time are read
// from the same world state, as if the real packets had copied them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel mirrored;

    public ClientLevel(ServerLevel mirrored) {
        super(mirrored.worldState(), true);
        this.mirrored = mirrored;
    }

    /** Entities to render: the level's entities and players. */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>(mirrored.entities());
        out.addAll(mirrored.m_6907_());
        return out;
    }
}
