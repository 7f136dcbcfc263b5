/*
 * Applies damage to a living entity through one of three exclusive paths, after players that pass
 * the m_150110_().f_35937_ or m_5833_ check are skipped: shield blocking, a totem save, or direct
 * reduction. Direct reduction fires the void damage source with the full amount when m_6103_ is
 * positive, or with zero otherwise. In the zero case it then writes the value minus the damage
 * straight through m_21153_. For non-players whose value does not drop, it falls back to a counter
 * in persistent data, and once that counter reaches zero, handleEntityDefeat drops particles and
 * loot and then removes the entity.
 */
package ixbenor.abilities;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class TrueHurt {
    /**
     * Persistent-data key for the fallback health counter, stored as a float and read back by
     * handleCustomHealthDamage.
     */
    public static final String CUSTOM_HEALTH_KEY = "TrueHurt_CustomHealth";
    /**
     * Flag key marking that the counter has been seeded, so seeding happens once per entity and
     * later hits keep subtracting from the stored value.
     */
    public static final String HAS_CUSTOM_HEALTH_KEY = "TrueHurt_HasCustomHealth";
    
    public static void TrueHurt(LivingEntity target, float damage) {
        if (target instanceof Player player) {
            if (player.m_150110_().f_35937_ || player.m_5833_()) {
                return;
            }
        }

        // The shield check runs before the totem check, so a blocking player never uses up a totem
        // here.
        if (isBlockingWithShield(target)) {
            handleShieldBlocking(target, damage);
            return;
        }

        // True only for players whose m_21223_ plus m_6103_ minus damage is zero or less. For
        // example, 4 + 2 - 6 = 0 consumes a totem, and no damage is applied at all.
        if (willTriggerTotem(target, damage)) {
            triggerTotemEffect(target);
            return;
        }

        // Saved so that the zeroing below can be undone, which leaves the entity's f_19802_
        // unchanged once this method finishes.
        int invulnerableTime = target.f_19802_;
        float health = target.m_21223_();
        float absorption = target.m_6103_();
        if(absorption > 0){
            target.f_19802_ = 0;
            DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
            target.m_6469_(voidDamage, damage);
            target.f_19802_ = invulnerableTime;
        }else{
            target.f_19802_ = 0;
            DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
            // A zero-amount call with the void source; the actual reduction on this branch is the
            // direct write that follows.
            target.m_6469_(voidDamage, 0f);
            if(target instanceof Player){
                // Players get only the direct write, computed from the value read before m_6469_.
                // For example, 20 - 7 writes 13.
                target.m_21153_(health - damage);
            } else {
                // 对非玩家生物直接设置生命值
                float now = target.m_21223_();
                target.m_21153_(health - damage);
                // Taken when the value did not drop by the full damage and is not zero. For
                // example, with now at 20 and damage 5, a reading above 15 leads to the attribute
                // step and then possibly the persistent counter.
                if(target.m_21223_() > now - damage && target.m_21223_() != 0.0f){
                    AttributeInstance healthAttribute = target.m_21051_(Attributes.f_22276_);
                    double baseMaxHealth = healthAttribute.m_22115_();
                    healthAttribute.m_22100_(target.m_21223_() - damage);
                    // Restores the base read above, so the attribute ends where it started.
                    healthAttribute.m_22100_(baseMaxHealth);
                    // 如果生命值仍未减少，使用自定义生命值系统
                    if(target.m_21223_() > now - damage && target.m_21223_() != 0.0f){
                        handleCustomHealthDamage(target, damage);
                    }
                }
            }
            // Restores the timer for this branch; the absorption branch restores it right after
            // its own damage call.
            target.f_19802_ = invulnerableTime;
            if(target instanceof Player){
                target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), 
                    SoundEvents.f_12323_, SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }

        // When f_46443_ is false the method ends here, so the two m_5496_ sounds below play only
        // when it is true.
        if (!target.m_9236_().f_46443_){
            return;
        }
        
        if (target instanceof Player) {
            target.m_5496_(SoundEvents.f_12323_, 1.0F, 1.0F);
        } else {
            target.m_5496_(SoundEvents.f_11915_, 1.0F, 1.0F);
        }
    }

    // 自定义生命值系统处理伤害
    public static void handleCustomHealthDamage(LivingEntity target, float damage) {
        // The counter and flag live in the entity's persistent data, so they carry over from one
        // call to the next.
        CompoundTag persistentData = target.getPersistentData();
        
        // 初始化自定义生命值 - 使用当前生命值而不是最大生命值
        if (!persistentData.m_128471_(HAS_CUSTOM_HEALTH_KEY)) {
            persistentData.m_128350_(CUSTOM_HEALTH_KEY, target.m_21223_()); // 使用当前生命值
            persistentData.m_128379_(HAS_CUSTOM_HEALTH_KEY, true);
        }
        
        float customHealth = persistentData.m_128457_(CUSTOM_HEALTH_KEY);
        customHealth -= damage;
        persistentData.m_128350_(CUSTOM_HEALTH_KEY, customHealth);
        
        // 检查是否达到斩杀条件
        if (customHealth <= 0) {
            handleEntityDefeat(target);
        } else {
            // 确保生物的实际生命值不超过最大生命值
            target.m_21153_(Math.min(customHealth, target.m_21233_()));
        }
    }
    
    // 处理斩杀操作
    public static void handleEntityDefeat(LivingEntity target) {
        // Particles, loot and removal all happen only when f_46443_ is false.
        if (target.m_9236_().f_46443_) return;

        // 生成粒子效果
        spawnDefeatParticles(target);
        
        // 掉落物品
        dropLoot(target);

        target.m_246847_(114514.00, -999.00, 114514.00);
        
        // 终极斩杀：造成巨大伤害并执行所有可能的移除操作
        DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
        // The damage call, the zero write, m_6667_, m_146870_ and the DISCARDED removal all run in
        // sequence, whatever each one returns.
        target.m_6469_(voidDamage, 1.0E9f); // 造成10亿点伤害
        target.m_21153_(0f);
        target.m_6667_(voidDamage);
        target.m_146870_();
        target.m_142687_(Entity.RemovalReason.DISCARDED);
        target.onRemovedFromWorld();
    }
    
    // 生成击败粒子效果
    private static void spawnDefeatParticles(LivingEntity target) {
        // The ServerLevel cast below is reached only when f_46443_ is false.
        if (target.m_9236_().f_46443_) return;
        
        // Twenty particles are sent, each with count 0 and speeds scaled by 0.02. Horizontal
        // positions spread over ±m_20205_, so a width of 0.6 with a random 0.25 gives an x offset
        // of 0.25 * 1.2 - 0.6 = -0.3.
        for (int i = 0; i < 20; ++i) {
            double xSpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            double ySpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            double zSpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            ((ServerLevel) target.m_9236_()).m_8767_(ParticleTypes.f_123759_, 
                    target.m_20185_() + target.m_9236_().f_46441_.m_188501_() * target.m_20205_() * 2.0F - target.m_20205_(), 
                    target.m_20186_() + target.m_9236_().f_46441_.m_188501_() * target.m_20206_(), 
                    target.m_20189_() + target.m_9236_().f_46441_.m_188501_() * target.m_20205_() * 2.0F - target.m_20205_(), 
                    0, xSpeed, ySpeed, zSpeed, 1.0D);
        }
    }
    
    // 掉落物品
    private static void dropLoot(LivingEntity target) {
        if (target.m_9236_().f_46443_) return;
        // Nothing drops when this game rule check fails.
        if (!target.m_9236_().m_46469_().m_46207_(GameRules.f_46135_)) return;
        
        ServerLevel serverLevel = (ServerLevel) target.m_9236_();
        // The params supply the entity, its position and a damage source from m_269264_; the set
        // f_81415_ fixes which of these the table may use.
        LootParams.Builder lootBuilder = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81455_, target)
                .m_287286_(LootContextParams.f_81460_, target.m_20182_())
                .m_287286_(LootContextParams.f_81457_, serverLevel.m_269111_().m_269264_());
        
        // The table comes from the entity's own m_5743_, so the drops are whatever that table
        // yields for these params.
        ResourceLocation lootTable = target.m_5743_();
        List<ItemStack> drops = serverLevel.m_7654_().m_278653_().m_278676_(lootTable)
                .m_287195_(lootBuilder.m_287235_(LootContextParamSets.f_81415_));
        
        RandomSource random = target.m_9236_().f_46441_;
        for (ItemStack stack : drops) {
            // Empty stacks are skipped. Each other stack gets its own item entity, placed 0.1 to
            // 0.9 blocks from the entity on each axis; for example, a random 0.5 gives 0.5 * 0.8 +
            // 0.1 = 0.5.
            if (!stack.m_41619_()) {
                float offsetX = random.m_188501_() * 0.8F + 0.1F;
                float offsetY = random.m_188501_() * 0.8F + 0.1F;
                float offsetZ = random.m_188501_() * 0.8F + 0.1F;
                
                ItemEntity itemEntity = new ItemEntity(target.m_9236_(), target.m_20185_() + offsetX, target.m_20186_() + offsetY, target.m_20189_() + offsetZ, stack);
                itemEntity.m_32060_();
                target.m_9236_().m_7967_(itemEntity);
            }
        }
    }

    // 检测是否正在使用盾牌格挡
    private static boolean isBlockingWithShield(LivingEntity entity) {
        ItemStack mainHandItem = entity.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHandItem = entity.m_21120_(InteractionHand.OFF_HAND);
        
        boolean hasShield = mainHandItem.m_41720_() instanceof ShieldItem || 
                           offHandItem.m_41720_() instanceof ShieldItem;
        
        // A player needs a shield in either hand and must also pass m_6117_ with a shield in
        // m_21211_. For any other entity, m_21254_ alone decides.
        if (entity instanceof Player player) {
            return hasShield && player.m_6117_() && 
                   player.m_21211_().m_41720_() instanceof ShieldItem;
        }
        
        // 检查是否有其他 AI 在使用盾牌
        return entity.m_21254_();
    }

    // 处理盾牌格挡效果
    private static void handleShieldBlocking(LivingEntity target, float damage) {
        // Durability comes from the m_21211_ stack rather than from either hand. If that stack is
        // not a shield, no durability is taken, but the sound still plays.
        ItemStack shieldItem = target.m_21211_();
        if (shieldItem.m_41720_() instanceof ShieldItem) {
            // 降低耐久
            int durabilityCost = (int) damage;
            if (durabilityCost < 1) durabilityCost = 1;
            // The callback given to m_41622_ calls m_21190_ with the entity's m_7655_ hand.
            shieldItem.m_41622_(durabilityCost, target, entity -> {
                entity.m_21190_(entity.m_7655_());
            });
        }
        
        // Exactly one of the two sound calls runs, chosen by f_46443_.
        if (!target.m_9236_().f_46443_) {
            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        if (target.m_9236_().f_46443_) {
            target.m_5496_(SoundEvents.f_12346_, 1.0F, 1.0F);
        }
    }

    // 检测是否会触发不死图腾
    private static boolean willTriggerTotem(LivingEntity target, float damage) {
        // Non-players return false here, so unless they are blocking they always go on to direct
        // reduction.
        if (!(target instanceof Player player)) return false; // 仅玩家可触发
        
        // 模拟伤害后生命值
        if (player.m_21223_() + player.m_6103_() - damage > 0) return false;
        
        // 检查手持和背包中的图腾
        return hasTotemOfUndying(player);
    }

    // 检查玩家是否拥有图腾（手持或背包）
    private static boolean hasTotemOfUndying(Player player) {
        // Checks m_21205_, then m_21206_, then every inventory slot, and returns on the first
        // totem found.
        if (player.m_21205_().m_41720_() == Items.f_42747_) {
            return true;
        }
        if (player.m_21206_().m_41720_() == Items.f_42747_) {
            return true;
        }
        
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == Items.f_42747_) {
                return true;
            }
        }
        return false;
    }

    // 触发图腾效果（消耗图腾 + 重置状态）
    private static void triggerTotemEffect(LivingEntity target) {
        if (!(target instanceof Player player)) return;
        
        // 消耗图腾（优先手持）
        ItemStack totemStack = ItemStack.f_41583_;
        // Consumes one item via m_41774_(1), trying m_21206_ before m_21205_ and then the first
        // matching inventory slot.
        if (player.m_21206_().m_41720_() == Items.f_42747_) {
            totemStack = player.m_21206_();
            totemStack.m_41774_(1);
        } else if (player.m_21205_().m_41720_() == Items.f_42747_) {
            totemStack = player.m_21205_();
            totemStack.m_41774_(1);
        } else {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41720_() == Items.f_42747_) {
                    totemStack = stack;
                    totemStack.m_41774_(1);
                    break;
                }
            }
        }
        
        // 重置生命值至1点
        player.m_21153_(1.0F);
        
        // 应用图腾效果：清除所有效果 + 生命恢复II + 伤害吸收II + 抗火
        player.m_21219_();
        // Durations are in ticks at 20 per second, so 45 * 20 = 900 ticks; amplifier 1 means level
        // II.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 45 * 20, 1)); // 45秒生命恢复II
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 5 * 20, 1)); // 5秒伤害吸收II
        
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 40 * 20, 0)); // 40秒抗火
        
        // 播放图腾效果音效和动画
        if (!player.m_9236_().f_46443_) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            player.m_5496_(SoundEvents.f_12513_, 1.0F, 1.0F);
            // 在客户端生成图腾粒子
            for (int i = 0; i < 20; i++) {
                player.m_9236_().m_7106_(ParticleTypes.f_123767_, 
                    player.m_20185_() + player.m_9236_().f_46441_.m_188583_() * 0.5D, 
                    player.m_20186_() + player.m_9236_().f_46441_.m_188583_() * 0.5D, 
                    player.m_20189_() + player.m_9236_().f_46441_.m_188583_() * 0.5D, 
                    0.0D, 0.1D, 0.0D);
            }
        }
    }
}
