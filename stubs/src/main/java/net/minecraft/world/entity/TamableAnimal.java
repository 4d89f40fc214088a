// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal (1.20.1, SRG names): an animal
// that can be tamed and have an owner.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    @Nullable private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** Sets tamed. */
    public void m_7105_(boolean tame) { this.tame = tame; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reads a separate Tame flag, unlike Minecraft, which sets tameness from whether an Owner
        // UUID was saved.
        tame = tag.m_128471_("Tame");
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", tame);
        if (owner != null) tag.m_128362_("Owner", owner);
    }
}
