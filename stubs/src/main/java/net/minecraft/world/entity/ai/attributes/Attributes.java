// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (1.20.1, SRG names):
// the attributes used here. Plain names for those the mod does not name.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** Follow / tracking range in blocks. */
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7);
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.generic.attack_damage", 2.0);

    private Attributes() {
    }
}
