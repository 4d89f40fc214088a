// Stand-in for Minecraft's net.minecraft.world.food.FoodData (1.20.1, SRG names): a player's hunger
// (food level 0..20 and saturation).
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5F;

    /** Food level 0..20. */
    public int m_38702_() { return foodLevel; }

    /**
     * Clamps to 0..20, whereas vanilla's setter stores the value unchecked.
     */
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public float saturation() { return saturation; }
    public void setSaturation(float s) { saturation = Math.max(0, s); }

    public void save(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128350_("foodSaturationLevel", saturation);
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("foodLevel")) {
            foodLevel = tag.m_128451_("foodLevel");
            saturation = tag.m_128457_("foodSaturationLevel");
        }
    }
}
