package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/**
 * Stand-in for Minecraft's Level, written for this mod: the entities in it, their join and leave
 * events, game rules, damage sources and recorded sounds and particles.
 */
public abstract class Level implements LevelAccessor, LevelWriter {
    private static final Logger LOGGER = LogManager.getLogger("Level");

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final RandomSource f_46441_ = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final Map<String, Integer> sounds = new LinkedHashMap<>();
    private final Map<String, Integer> particles = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** isClientSide */
    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled join adds nothing. */
    @Override
    public boolean m_7967_(Entity entity) {
        // Duplicates are told apart by numeric id here, whereas Minecraft's server level refuses a
        // second entity with the same UUID.
        if (entity.isRemoved() || entities.containsKey(entity.m_19879_())) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Called once by Entity.remove: the entity leaves and EntityLeaveLevelEvent is posted. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            entity.onRemovedFromWorld();
        }
    }

    /** The entities now in the level, in the order they joined. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Only the entity's position is tested, half-open on each axis, whereas Minecraft
            // keeps an entity whose bounding box intersects the area.
            if (type.isInstance(entity) && !entity.isRemoved() && area.contains(entity.m_20182_())) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getScoreboard */
    public abstract Scoreboard m_6188_();

    /** addParticle: recorded, since nothing draws (a server level shows nothing: see ServerLevel). */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        recordParticle(particle, x, y, z);
    }

    protected void recordParticle(ParticleOptions particle, double x, double y, double z) {
        particles.merge(particle.getName(), 1, Integer::sum);
        LOGGER.debug("particle {} at {} {} {}", particle.getName(), x, y, z);
    }

    /** playSound: recorded, since nothing plays. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Position, volume, pitch, source and the excepted player are all ignored, so only the
        // sound's name is counted.
        recordSound(sound);
    }

    public void recordSound(SoundEvent sound) {
        sounds.merge(sound.toString(), 1, Integer::sum);
        LOGGER.debug("sound {}", sound);
    }

    public Map<String, Integer> getSoundCounts() {
        return sounds;
    }

    public Map<String, Integer> getParticleCounts() {
        return particles;
    }
}
