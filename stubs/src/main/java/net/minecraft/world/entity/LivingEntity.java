package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Stand-in for Minecraft's LivingEntity, written for this mod: health and max health, hurt with
 * Forge's attack, hurt and death events, absorption, hands, item use, effects and loot table.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();
    private float health;
    private float absorption;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private InteractionHand usedHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.maxHealth = new AttributeInstance(type.getMaxHealth(), this::onMaxHealthChanged);
        this.health = type.getMaxHealth();
    }

    private void onMaxHealthChanged() {
        if (m_21223_() > m_21233_()) {
            m_21153_(m_21233_());
        }
    }

    /** hurt */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || isRemoved() || dead) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // Minecraft lets a hit through during invulnerability when it is larger than the last one
        // and deals the difference; this stub refuses every such hit.
        if (f_19802_ > 10) {
            return false;
        }
        f_19802_ = 20;
        LivingHurtEvent hurtEvent = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurtEvent) || hurtEvent.getAmount() <= 0) {
            return false;
        }
        m_6475_(source, hurtEvent.getAmount());
        if (m_21223_() <= 0) {
            m_6667_(source);
        }
        return true;
    }

    /** actuallyHurt: absorption takes the damage first, then the rest comes off health through setHealth. */
    protected void m_6475_(DamageSource source, float damage) {
        // No armor, enchantment or effect reduction and no LivingDamageEvent, both of which
        // Minecraft's actuallyHurt has.
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        damage -= absorbed;
        if (damage > 0) {
            m_21153_(m_21223_() - damage);
        }
    }

    /** die: posts the cancellable LivingDeathEvent, then removes the entity. */
    public void m_6667_(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        // Removed at once here; Minecraft keeps a dead entity for its death animation.
        m_142687_(RemovalReason.KILLED);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth: clamped to 0..max health. */
    public void m_21153_(float value) {
        health = Math.max(0.0F, Math.min(value, m_21233_()));
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) maxHealth.getValue();
    }

    /** getAbsorptionAmount */
    public float m_6103_() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    /** isAlive */
    @Override
    public boolean m_6084_() {
        return !isRemoved() && m_21223_() > 0;
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Every attribute but max health gives null here; Minecraft returns any attribute the
        // entity has.
        return attribute == Attributes.f_22276_ ? maxHealth : null;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return offHand;
    }

    /** startUsingItem */
    public void m_6672_(InteractionHand hand) {
        usedHand = hand;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return usedHand == null ? ItemStack.f_41583_ : m_21120_(usedHand);
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return usedHand != null && !m_21211_().m_41619_();
    }

    /** isBlocking: using a shield. */
    public boolean m_21254_() {
        return m_6117_() && m_21211_().m_41720_() instanceof ShieldItem;
    }

    /** getUsedItemHand */
    public InteractionHand m_7655_() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    /** broadcastBreakEvent: the item in that hand broke. */
    public void m_21190_(InteractionHand hand) {
        logger().info("{} broke the item in its {}", this, hand);
        if (hand == usedHand) {
            usedHand = null;
        }
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        // Replaces any instance of the same effect, where Minecraft merges them and posts Forge's
        // effect events.
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    /** getLootTable */
    public ResourceLocation m_5743_() {
        return m_6095_().getDefaultLootTable();
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved() && m_21223_() <= 0) {
            dead = true;
            m_142687_(RemovalReason.KILLED);
        }
    }
}
