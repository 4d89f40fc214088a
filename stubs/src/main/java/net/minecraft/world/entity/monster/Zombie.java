// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (1.20.1): a hostile mob for the
// stand-in world. It walks toward the nearest player within its follow range and stops next to
// them (it does not attack).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Leaves out the armour 2 and reinforcement chance that vanilla zombies have.
        return Mob.createMobAttributes()
                .m_22268_(Attributes.f_22279_, 0.23)
                .m_22268_(Attributes.f_22277_, 35.0)
                .m_22268_(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // Stands in for vanilla's target and melee goals, rechecking the nearest player only when
        // the tick count is a multiple of 20.
        f_21345_.m_25352_(2, new Goal() {
            @Override
            public boolean canUse() {
                return f_19797_ % 20 == 0;
            }

            @Override
            public void tick() {
                double range = attributeValue(Attributes.f_22277_);
                Player best = null;
                for (Player p : m_9236_().players()) {
                    if (!p.m_6084_() || p.m_5833_() || p.m_7500_()) continue;
                    if (p.m_20280_(Zombie.this) < range * range && (best == null || p.m_20280_(Zombie.this) < best.m_20280_(Zombie.this))) best = p;
                }
                // Squared distance under 2 stops it within about 1.4 blocks, and it never strikes.
                if (best == null || best.m_20280_(Zombie.this) < 2.0) m_21573_().m_26573_();
                else m_21573_().m_5624_(best, 1.0);
            }
        });
    }
}
