// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (1.20.1): a named
// numeric entity trait with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() { return defaultValue; }

    @Override public String toString() { return descriptionId; }
}
