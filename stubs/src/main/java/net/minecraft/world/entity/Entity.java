// Stand-in for Minecraft's net.minecraft.world.entity.Entity (1.20.1, SRG names): something in a
// level with a position, motion, rotation, a box from its type's size, synced data, a tick, simple
// block collision with ground contact (full-block collision boxes, optional step-up), NBT save/load
// and removal. No gravity here (LivingEntity and ItemEntity add it).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final double EPS = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 motion = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround;
    /** Set by the last move when it was stopped from below (landed on something). */
    protected boolean f_201939_;
    /** Entity flag set at construction by some entities (kept, no effect here). */
    protected boolean f_19850_;
    /** Ticks lived. */
    public int f_19797_;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public boolean horizontalCollision;
    public boolean verticalCollision;
    /** Height the entity steps up when walking into a block (plain). */
    protected float maxUpStep;
    private boolean removed;
    private boolean invulnerable;
    @Nullable private Component customName;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    // --- abstract hooks -----------------------------------------------------

    /** Defines this entity's synced data keys. */
    protected abstract void m_8097_();

    /** Reads the subclass's saved data. */
    protected abstract void m_7378_(CompoundTag tag);

    /** Writes the subclass's saved data. */
    protected abstract void m_7380_(CompoundTag tag);

    // --- ticking ------------------------------------------------------------

    /** Per-tick update: counts ticks. */
    public void m_8119_() {
        f_19797_++;
        if (y < level.m_141937_() - 64) m_146870_();
    }

    // --- identity -------------------------------------------------------------

    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    /** Moves the entity object to another level (plain; callers also add/remove it). */
    public void setLevel(Level level) { this.level = level; }

    // --- removal --------------------------------------------------------------

    /** Removes the entity from its level. */
    public void m_146870_() {
        if (removed) return;
        removed = true;
        level.entityRemoved(this);
    }

    public boolean isRemoved() { return removed; }

    public boolean m_6084_() { return !removed; }

    // --- position, rotation, motion ---------------------------------------------

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public float m_146908_() { return yRot; }
    public float xRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /** Eye height above the feet (plain). */
    public float eyeHeight() { return type.height() * 0.85F; }
    public double m_20188_() { return y + eyeHeight(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves to a position and rotation. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double dx, double dy, double dz) { motion = new Vec3(dx, dy, dz); }

    public float width() { return type.width(); }
    public float height() { return type.height(); }

    public AABB m_20191_() {
        double w = width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height(), z + w);
    }

    // --- distances ----------------------------------------------------------------

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    // --- ground, water ---------------------------------------------------------

    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    /** Feet (box bottom) in water. */
    public boolean m_20069_() {
        return level.m_6425_(BlockPos.m_274561_(x, y + 0.1, z)).m_205070_(FluidTags.f_13131_);
    }

    /** Eyes in water. */
    public boolean m_5842_() {
        return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(FluidTags.f_13131_);
    }

    /** In lava (plain). */
    public boolean isInLava() {
        return level.m_6425_(BlockPos.m_274561_(x, y + 0.1, z)).m_205070_(FluidTags.f_13132_);
    }

    // --- movement with collision ----------------------------------------------

    /**
     * Moves by delta, stopped by colliding blocks (full cubes) axis by axis (Y, then X, then Z).
     * Landing on something sets on-ground and f_201939_; a blocked axis zeroes that motion
     * component. With maxUpStep > 0 a blocked horizontal move on the ground tries again stepped up.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        AABB box = m_20191_();
        double[] r = collide(box, delta.f_82479_, delta.f_82480_, delta.f_82481_);
        boolean blockedH = r[0] != delta.f_82479_ || r[2] != delta.f_82481_;
        if (blockedH && maxUpStep > 0 && (onGround || r[1] != delta.f_82480_ && delta.f_82480_ < 0)) {
            double[] up = collide(box, 0, maxUpStep, 0);
            AABB raised = box.move(0, up[1], 0);
            double[] side = collide(raised, delta.f_82479_, 0, delta.f_82481_);
            AABB moved = raised.move(side[0], 0, side[2]);
            double[] down = collide(moved, 0, -up[1] + Math.min(0, delta.f_82480_), 0);
            double stepped = side[0] * side[0] + side[2] * side[2];
            double flat = r[0] * r[0] + r[2] * r[2];
            if (stepped > flat + EPS) r = new double[] {side[0], up[1] + down[1], side[2]};
        }
        AABB moved = box.move(r[0], r[1], r[2]);
        m_6034_((moved.minX + moved.maxX) / 2, moved.minY, (moved.minZ + moved.maxZ) / 2);
        horizontalCollision = r[0] != delta.f_82479_ || r[2] != delta.f_82481_;
        verticalCollision = r[1] != delta.f_82480_;
        f_201939_ = verticalCollision && delta.f_82480_ < 0;
        onGround = f_201939_ || (onGround && r[1] == 0 && delta.f_82480_ == 0 && standingOnSomething());
        motion = new Vec3(r[0] != delta.f_82479_ ? 0 : motion.f_82479_, verticalCollision ? 0 : motion.f_82480_,
                r[2] != delta.f_82481_ ? 0 : motion.f_82481_);
    }

    private boolean standingOnSomething() {
        AABB below = m_20191_().move(0, -0.01, 0);
        return !blockBoxes(below).isEmpty();
    }

    /** Allowed movement {dx, dy, dz} for a box (plain helper). */
    protected double[] collide(AABB box, double dx, double dy, double dz) {
        AABB reach = new AABB(Math.min(box.minX, box.minX + dx), Math.min(box.minY, box.minY + dy), Math.min(box.minZ, box.minZ + dz),
                Math.max(box.maxX, box.maxX + dx), Math.max(box.maxY, box.maxY + dy), Math.max(box.maxZ, box.maxZ + dz));
        List<AABB> blocks = blockBoxes(reach);
        if (blocks.isEmpty()) return new double[] {dx, dy, dz};
        for (AABB b : blocks) dy = clipY(b, box, dy);
        box = box.move(0, dy, 0);
        for (AABB b : blocks) dx = clipX(b, box, dx);
        box = box.move(dx, 0, 0);
        for (AABB b : blocks) dz = clipZ(b, box, dz);
        return new double[] {dx, dy, dz};
    }

    private static double clipY(AABB b, AABB e, double d) {
        if (b.maxX <= e.minX + EPS || b.minX >= e.maxX - EPS || b.maxZ <= e.minZ + EPS || b.minZ >= e.maxZ - EPS) return d;
        if (d > 0 && b.minY >= e.maxY - EPS) return Math.min(d, b.minY - e.maxY);
        if (d < 0 && b.maxY <= e.minY + EPS) return Math.max(d, b.maxY - e.minY);
        return d;
    }

    private static double clipX(AABB b, AABB e, double d) {
        if (b.maxY <= e.minY + EPS || b.minY >= e.maxY - EPS || b.maxZ <= e.minZ + EPS || b.minZ >= e.maxZ - EPS) return d;
        if (d > 0 && b.minX >= e.maxX - EPS) return Math.min(d, b.minX - e.maxX);
        if (d < 0 && b.maxX <= e.minX + EPS) return Math.max(d, b.maxX - e.minX);
        return d;
    }

    private static double clipZ(AABB b, AABB e, double d) {
        if (b.maxY <= e.minY + EPS || b.minY >= e.maxY - EPS || b.maxX <= e.minX + EPS || b.minX >= e.maxX - EPS) return d;
        if (d > 0 && b.minZ >= e.maxZ - EPS) return Math.min(d, b.minZ - e.maxZ);
        if (d < 0 && b.maxZ <= e.minZ + EPS) return Math.max(d, b.maxZ - e.minZ);
        return d;
    }

    /** Boxes of the colliding blocks touching the area (plain helper). */
    protected List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(area.minX + EPS), x1 = (int) Math.floor(area.maxX - EPS);
        int y0 = (int) Math.floor(area.minY + EPS) - 1, y1 = (int) Math.floor(area.maxY - EPS);
        int z0 = (int) Math.floor(area.minZ + EPS), z1 = (int) Math.floor(area.maxZ - EPS);
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    if (level.m_8055_(p).hasCollision()) {
                        AABB b = new AABB(bx, by, bz, bx + 1, by + 1, bz + 1);
                        if (b.maxX > area.minX && b.minX < area.maxX && b.maxY > area.minY - EPS && b.minY < area.maxY + EPS
                                && b.maxZ > area.minZ && b.minZ < area.maxZ) out.add(b);
                    }
                }
        return out;
    }

    // --- behaviour hooks ---------------------------------------------------------

    /** Right-click by a player. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Takes damage; false = ignored. The base entity ignores damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** Can be picked (targeted by the crosshair). */
    public boolean m_6087_() { return false; }

    /** Can be pushed by other entities. */
    public boolean m_6094_() { return false; }

    /** Other entities collide with it like with a block. */
    public boolean m_5829_() { return false; }

    /** Rendered at that squared distance. */
    public boolean m_6783_(double sqrDist) {
        double d = m_20191_().getXsize() * 64.0;
        return sqrDist < d * d;
    }

    /** Has operator permission level >= level (only players can). */
    public boolean m_20310_(int level) { return false; }

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }

    public void m_6593_(@Nullable Component name) { this.customName = name; }
    @Nullable public Component customName() { return customName; }

    /** Name shown for the entity: custom name, else the type's name (plain). */
    public Component displayName() {
        return customName != null ? customName : type.m_20676_();
    }

    /** Plays a sound from the entity (no sound in the stand-in). */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }

    // --- saving -----------------------------------------------------------------

    /** Saves type id, position, motion, rotation, UUID and the subclass data (plain). */
    public CompoundTag saveWithId(CompoundTag tag) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        if (key != null) tag.m_128359_("id", key.toString());
        return saveWithoutId(tag);
    }

    /** Saves everything except the type id (plain). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(new DoubleTag(x));
        pos.add(new DoubleTag(y));
        pos.add(new DoubleTag(z));
        tag.m_128365_("Pos", pos);
        ListTag mot = new ListTag();
        mot.add(new DoubleTag(motion.f_82479_));
        mot.add(new DoubleTag(motion.f_82480_));
        mot.add(new DoubleTag(motion.f_82481_));
        tag.m_128365_("Motion", mot);
        ListTag rot = new ListTag();
        rot.add(new FloatTag(yRot));
        rot.add(new FloatTag(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        tag.m_128405_("TicksLived", f_19797_);
        if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        m_7380_(tag);
        return tag;
    }

    /** Loads what saveWithoutId wrote (plain). */
    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) m_7678_(num(pos, 0), num(pos, 1), num(pos, 2), 0, 0);
        ListTag mot = tag.m_128437_("Motion", 6);
        if (mot.size() == 3) motion = new Vec3(num(mot, 0), num(mot, 1), num(mot, 2));
        ListTag rot = tag.m_128437_("Rotation", 5);
        if (rot.size() == 2) {
            yRot = (float) num(rot, 0);
            xRot = (float) num(rot, 1);
        }
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        f_19797_ = tag.m_128451_("TicksLived");
        customName = tag.m_128441_("CustomName") ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
        m_7378_(tag);
    }

    private static double num(ListTag list, int i) {
        return list.get(i) instanceof net.minecraft.nbt.NumericTag n ? n.getAsDouble() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + displayName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
