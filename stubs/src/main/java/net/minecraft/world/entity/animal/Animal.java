// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal (1.20.1, SRG names): an ageable
// mob that can be fed and bred.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Is breeding food. */
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    /** Can mate with the other animal (same kind, not itself). */
    public boolean m_7848_(Animal other) {
        return other != this && other.getClass() == getClass();
    }
}
