package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Stand-in for Minecraft's Entity, written for this mod: type, id, UUID, position, rotation,
 * Forge's persistent data, scoreboard alliance and a removal that happens once.
 */
public abstract class Entity {
    private static final Logger LOGGER = LogManager.getLogger("Entity");
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;
    private boolean glowing;
    private RemovalReason removalReason;
    /** invulnerableTime */
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getStringUUID */
    public String m_20149_() {
        return uuid.toString();
    }

    /** The name this entity has on the scoreboard. */
    public String getScoreboardName() {
        return m_20149_();
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** bounding-box width */
    public float m_20205_() {
        return 0.6F;
    }

    /** bounding-box height */
    public float m_20206_() {
        return 1.8F;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo */
    public void m_246847_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** getYHeadRot */
    public float m_6080_() {
        return yHeadRot;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** remove: happens once; the level posts EntityLeaveLevelEvent. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        removalReason = reason;
        level.removeEntity(this);
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** isAlliedTo: both on the same scoreboard team. */
    public boolean m_7307_(Entity other) {
        PlayerTeam team = level.m_6188_().getPlayersTeam(getScoreboardName());
        return team != null && team == level.m_6188_().getPlayersTeam(other.getScoreboardName());
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(type.getId().getPath());
    }

    /** playSound: recorded by the level. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        level.recordSound(sound);
    }

    /** isCurrentlyGlowing */
    public boolean m_142038_() {
        return glowing;
    }

    /** setGlowingTag */
    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    /** Forge: data kept with the entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Forge: called when the level lets the entity go. */
    public void onRemovedFromWorld() {
    }

    /** One game tick. */
    public void tick() {
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    @Override
    public String toString() {
        return type.getId() + "[" + m_20149_() + "]";
    }

    protected static Logger logger() {
        return LOGGER;
    }
}
