package ixbenor.managers;

import ixbenor.config.SuperCreatureConfig;
import ixbenor.skills.AbstractSkill;
import ixbenor.skills.LearnHurtSkill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Eager singleton; skills are registered in the constructor. A duplicate skill id replaces the
 * earlier skill. HashMap iteration order is unspecified, so with several skills their processing
 * order is not fixed.
 */
public class SkillManager {
    private static final SkillManager INSTANCE = new SkillManager();
    private final Map<String, AbstractSkill> registeredSkills = new HashMap<>();

    public static SkillManager getInstance() {
        return INSTANCE;
    }

    private SkillManager() {
        registerSkills();
    }

    private void registerSkills() {
        registerSkill(new LearnHurtSkill());
    }

    private void registerSkill(AbstractSkill skill) {
        registeredSkills.put(skill.getSkillId(), skill);
    }

    public float handleDamage(LivingEntity target, String damageSource, float amount, float originalHealth, float newHealth, boolean isSetHealthReduction) {
        // An immune source returns 0 before any skill runs, so skills never see its damage.
        if (isFullyAdaptedToDamage(target, damageSource)) {
            return 0.0f;
        }

        float processedDamage = amount;
        for (AbstractSkill skill : registeredSkills.values()) {
            if (skill.shouldApply(target)) {
                processedDamage = skill.processDamage(target, damageSource, processedDamage, originalHealth, newHealth, isSetHealthReduction);
                // Later skills are skipped once damage reaches zero or below. A negative value is
                // returned unchanged.
                if (processedDamage <= 0.0f) {
                    break;
                }
            }
        }
        return processedDamage;
    }

    /**
     * Determines if the entity is currently immune to the given damage source identifier.
     */
    public boolean isFullyAdaptedToDamage(LivingEntity entity, String damageSource) {
        // Counts are keyed by the identifier string. A missing key means not immune. The max is
        // read on every call, so changing it affects existing counts immediately.
        CompoundTag adaptationCounts = entity.getPersistentData().m_128469_("LearnHurt_AdaptationCounts");
        if (adaptationCounts.m_128441_(damageSource)) {
            int currentAdaptations = adaptationCounts.m_128451_(damageSource);
            int maxAdaptations = SuperCreatureConfig.getLearnHurtMaxAdaptations();
            return currentAdaptations >= maxAdaptations;
        }
        return false;
    }
    
    /**
     * Overload for DamageSource (more precise)
     */
    public boolean isFullyAdaptedToDamage(LivingEntity entity, DamageSource source) {
        Entity attackerEntity = source.m_7640_();
        LivingEntity attacker = null;

        // A projectile is attributed to its m_19749_ result only when that is living. Otherwise
        // the attacker stays null and the identifier falls back to the damage type.
        if (attackerEntity instanceof LivingEntity livingAttacker) {
            attacker = livingAttacker;
        } else if (attackerEntity instanceof Projectile projectile) {
            if (projectile.m_19749_() instanceof LivingEntity owner) {
                attacker = owner;
            }
        }

        ItemStack weapon = null;
        // Only players are identified by weapon; mobs are identified by entity type.
        if (attacker instanceof Player) {
            weapon = attacker.m_21205_();
        }

        String damageSourceIdentifier = getDamageSourceIdentifier(attacker, weapon, source.m_19385_());
        // Builds the same key format the string overload looks up.
        return isFullyAdaptedToDamage(entity, damageSourceIdentifier);
    }

    public void saveSkillData(LivingEntity entity, CompoundTag nbt) {
        for (AbstractSkill skill : registeredSkills.values()) {
            skill.saveData(entity, nbt);
        }
    }

    public void loadSkillData(LivingEntity entity, CompoundTag nbt) {
        for (AbstractSkill skill : registeredSkills.values()) {
            skill.loadData(entity, nbt);
        }
    }

    /**
     * Generates the canonical identifier for a damage source.
     * 
     * @param attacker The entity that dealt damage (can be null)
     * @param weapon The weapon used (can be null)
     * @param damageType The type of damage (used as fallback if attacker=null)
     * @return Canonical identifier string
     * 
     * @example
     *   "player_hand" - Player punching with bare hand
     *   "player_weapon:minecraft:diamond_sword" - Player with sword
     *   "entity:minecraft:zombie" - Zombie attack
     *   "damage_type:generic" - No entity attacker
     */
    public static String getDamageSourceIdentifier(LivingEntity attacker, ItemStack weapon, String damageType) {
        if (attacker != null) {
            if (attacker instanceof Player player) {
                // A null or empty weapon falls back to the player's m_21205_ stack. If that is
                // also empty, the result is "player_hand".
                ItemStack actualWeapon = (weapon != null && !weapon.m_41619_()) ? weapon : player.m_21205_();
                
                if (!actualWeapon.m_41619_()) {
                    // Player with weapon - use weapon ID
                    ResourceLocation weaponId = ForgeRegistries.ITEMS.getKey(actualWeapon.m_41720_());
                    // All unregistered items share "player_weapon:unknown".
                    return "player_weapon:" + (weaponId != null ? weaponId.toString() : "unknown");
                } else {
                    // Player with bare hand
                    return "player_hand";
                }
            } else {
                // Mob attacker - use entity type
                ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());
                // All unregistered entity types share "entity:unknown".
                return "entity:" + (entityId != null ? entityId.toString() : "unknown");
            }
        }

        // Fallback to damage type if no attacker
        return "damage_type:" + damageType;
    }
}
