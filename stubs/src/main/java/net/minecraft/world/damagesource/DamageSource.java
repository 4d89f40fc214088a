// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (1.20.1, SRG names): the
// cause of damage (a message id and an optional attacker). Plain factories for the host.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final String msgId;
    @Nullable private final Entity attacker;

    public DamageSource(String msgId, @Nullable Entity attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    public static DamageSource generic() { return new DamageSource("generic", null); }
    public static DamageSource fall() { return new DamageSource("fall", null); }

    /**
     * Death message for the victim: "death.attack.<msgId>" with the victim's name, or
     * "death.attack.<msgId>.player" with the victim's and the attacker's names.
     */
    public Component m_6157_(LivingEntity victim) {
        if (attacker != null) {
            return Component.m_237110_("death.attack." + msgId + ".player", victim.displayName(), attacker.displayName());
        }
        return Component.m_237110_("death.attack." + msgId, victim.displayName());
    }

    public String msgId() { return msgId; }

    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
