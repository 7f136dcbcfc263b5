/*
 * Applies damage to a living entity mainly by setting its health directly rather than through the
 * normal hurt amount. Creative or spectator players, shield blocking and a lethal hit on a player
 * holding a totem each end the call before any health changes. For non-players whose health does
 * not drop, it falls back to lowering the health attribute, then to a health total kept in
 * persistent data. When that total reaches zero, a defeat sequence spawns particles, drops loot,
 * applies lethal damage and removes the entity.
 */
package ixbenor.SuperCreature;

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
    // 自定义血量存储键名
    public static final String CUSTOM_HEALTH_KEY = "TrueHurt_CustomHealth";
    /**
     * Both keys live in the entity's persistent data. The flag is set on the first fallback hit,
     * so the stored total is seeded from real health only once, and nothing in this class clears
     * it.
     */
    public static final String HAS_CUSTOM_HEALTH_KEY = "TrueHurt_HasCustomHealth";
    
    /**
     * The order of checks matters. The player exemption, the shield check and the totem check each
     * return before invulnerableTime or health is touched, so a blocked or totem-saved hit costs
     * no health.
     */
    public static void TrueHurt(LivingEntity target, float damage) {
        //创造和旁观不算
        if (target instanceof Player player && (player.m_150110_().f_35937_ || player.m_5833_())) return;
        
        // 检查目标是否正在使用盾牌格挡
        if (isBlockingWithShield(target)) {
            handleShieldBlocking(target, damage);
            return;
        }
        
        // 检查即将受到的伤害是否会触发不死图腾
        if (willTriggerTotem(target, damage)) {
            triggerTotemEffect(target);
            return; // 如果触发不死图腾，不执行造成伤害逻辑
        }
        
        // Saved so the timer can be forced to 0 around the hurt call, which could otherwise be
        // ignored during invulnerability frames. It is restored afterwards, so the entity's own
        // invulnerability window is unchanged.
        int invulnerableTime = target.f_19802_;
        // Read before the zero-amount hurt call, so the direct set below subtracts from the
        // pre-hit value.
        float health = target.m_21223_();
        float absorption = target.m_6103_();
        
        // With positive absorption the whole amount goes through the hurt call with the void
        // source, instead of setting health directly.
        if (absorption > 0) {
            target.f_19802_ = 0;

            DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
            // In this branch, absorption and the hurt call's own handling decide how much health
            // is lost, unlike the direct set in the other branch.
            target.m_6469_(voidDamage, damage);

            target.f_19802_ = invulnerableTime;
        } else {
            target.f_19802_ = 0;

            DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
            // The amount is 0, so the health loss comes from the direct set that follows.
            target.m_6469_(voidDamage, 0);//占个位置，伤害为0

            if (target instanceof Player) {
                //针对玩家
                target.m_21153_(health - damage);
            } else {
                //针对非玩家
                //标准法
                float now = target.m_21223_();
                target.m_21153_(health - damage);
                // Detects a set that did not take. Example: now 20 and damage 5 expects 15, so any
                // health above 15 other than 0 sends the hit on to the attribute route.
                if (target.m_21223_() > (now - damage) && target.m_21223_()!=0) {
                    //属性值法
                    float maxHealth = target.m_21233_();
                    AttributeInstance healthAttribute = target.m_21051_(Attributes.f_22276_);
                    // Lowers the max-health base to the expected value so current health is pulled
                    // down with it. Example: health 20 and damage 5 sets the base to 15 before it
                    // is put back.
                    healthAttribute.m_22100_(target.m_21223_() - damage);
                    // The attribute is put straight back to maxHealth, so it ends where it began;
                    // only what the drop did to current health is kept.
                    healthAttribute.m_22100_(maxHealth);
                    // If health is still above the expected value and non-zero after both tries,
                    // the loss is tracked in persistent data instead.
                    if (target.m_21223_() > (now - damage) && target.m_21223_()!=0) {
                        //自定义血量法 (针对无敌实体)
                        handleCustomHealthDamage(target, damage);
                    }
                }
            }
            target.f_19802_ = invulnerableTime;
            
            // 播放受伤音效
            if (target instanceof Player) {
                // 针对玩家
                target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12323_,
                        SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }
        
        // 客户端音效
        if (!target.m_9236_().f_46443_) return;
        
        // Only the client reaches this point, from either the absorption branch or the direct-set
        // branch, and it plays a sound locally on the entity.
        if (target instanceof Player) {
            // 针对玩家
            target.m_5496_(SoundEvents.f_12323_, 1.0F, 1.0F);
        } else {
            // 针对生物
            target.m_5496_(SoundEvents.f_11915_, 1.0F, 1.0F);
        }
    }
    
    /**
     * Keeps a separate health total for entities whose real health could not be lowered. Example:
     * a first call with health 20 and damage 8 seeds 20 and stores 12, then sets health to min(12,
     * max health). A later hit of 12 or more takes the total to 0 or below and defeats the entity.
     */
    public static void handleCustomHealthDamage(LivingEntity target, float damage) {
        CompoundTag persistentData = target.getPersistentData();
        
        // 如果是第一次受到真实伤害，存储当前血量
        if (!persistentData.m_128471_(HAS_CUSTOM_HEALTH_KEY)) {
            // Seeded only when the flag is absent, so later calls subtract from the stored total,
            // not from real health.
            persistentData.m_128350_(CUSTOM_HEALTH_KEY, target.m_21223_());
            persistentData.m_128379_(HAS_CUSTOM_HEALTH_KEY, true);
        }
        
        // 获取当前自定义血量
        float customHealth = persistentData.m_128457_(CUSTOM_HEALTH_KEY);
        
        // 应用伤害
        customHealth -= damage;
        
        // 更新自定义血量
        persistentData.m_128350_(CUSTOM_HEALTH_KEY, customHealth);
        
        // 检查是否应该被判定为死亡
        if (customHealth <= 0) {
            handleEntityDefeat(target);
        } else {
            // 更新实际血量以保持同步（但不超过最大血量）
            target.m_21153_(Math.min(customHealth, target.m_21233_()));
        }
    }
    
    /**
     * Runs on the server only. Particles and loot come first, while the entity is still at its
     * position, so they appear where it stood. Then it is moved, hit with lethal void damage, set
     * to zero health, sent the death call and removed.
     */
    public static void handleEntityDefeat(LivingEntity target) {
        // 在服务器端处理实体处决逻辑
        if (target.m_9236_().f_46443_) return;
        
        // 生成爆炸粒子效果
        spawnDefeatParticles(target);
        
        // 掉落战利品
        dropLoot(target);
        
        // 把实体移到世界底部之下
        target.m_246847_(114514.0, -999.0, 114514.0);
        
        // 使用虚空伤害 + 设置血量为0
        DamageSource voidDamage = target.m_9236_().m_269111_().m_269341_();
        // The lethal hit, zero health and the death call are each tried in turn, and removal below
        // follows whatever they do.
        target.m_6469_(voidDamage, 1e9f); // 巨大伤害
        target.m_21153_(0.0F);
        
        target.m_6667_(voidDamage); // 直接调用死亡方法
        
        // 移除实体
        target.m_146870_();
        target.m_142687_(Entity.RemovalReason.DISCARDED);
        target.onRemovedFromWorld();
    }
    
    /**
     * The level is cast to ServerLevel, so the early return keeps the client out. Twenty particles
     * are sent, each with its own small random speed scaled by 0.02.
     */
    private static void spawnDefeatParticles(LivingEntity target) {
        if (target.m_9236_().f_46443_) return;
        
        // 生成多个爆炸粒子（20个爆炸效果）
        for (int i = 0; i < 20; ++i) {
            // In the send call below, x and z are spread over [position − width, position + width)
            // and y over [position, position + height), using a random float in [0, 1).
            double xSpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            double ySpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            double zSpeed = target.m_9236_().f_46441_.m_188583_() * 0.02D;
            
            ((ServerLevel) target.m_9236_()).m_8767_(
                    ParticleTypes.f_123759_,
                    target.m_20185_() + target.m_9236_().f_46441_.m_188501_() * target.m_20205_() * 2.0F - target.m_20205_(),
                    target.m_20186_() + target.m_9236_().f_46441_.m_188501_() * target.m_20206_(),
                    target.m_20189_() + target.m_9236_().f_46441_.m_188501_() * target.m_20205_() * 2.0F - target.m_20205_(),
                    0, xSpeed, ySpeed, zSpeed, 1.0D
            );
        }
    }
    
    /**
     * Rolls the entity's own loot table with the entity, its position and a damage source from the
     * level as context. Nothing drops when the mob-loot game rule is off or on the client.
     */
    private static void dropLoot(LivingEntity target) {
        if (target.m_9236_().f_46443_) return;
        
        // 遵守生物掉落的游戏规则
        if (!target.m_9236_().m_46469_().m_46207_(GameRules.f_46135_)) return;
        
        // 构建战利品参数
        ServerLevel serverLevel = (ServerLevel) target.m_9236_();
        LootParams.Builder lootBuilder = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81455_, target)
                .m_287286_(LootContextParams.f_81460_, target.m_20182_())
                .m_287286_(LootContextParams.f_81457_, serverLevel.m_269111_().m_269264_());
        
        // 获取战利品表
        ResourceLocation lootTable = target.m_5743_();
        
        // The table is looked up by the entity's loot-table id, and the stacks are built using the
        // entity loot parameter set.
        List<ItemStack> loot = serverLevel.m_7654_().m_278653_().m_278676_(lootTable)
                .m_287195_(lootBuilder.m_287235_(LootContextParamSets.f_81415_));
        
        // 生成战利品
        RandomSource random = target.m_9236_().f_46441_;
        for (ItemStack item : loot) {
            if (!item.m_41619_()) {
                // Each axis offset lies in [0.1, 0.9), so items appear inside a block-sized cube
                // starting at the entity's position. Empty stacks are skipped.
                float offsetX = random.m_188501_() * 0.8F + 0.1F;
                float offsetY = random.m_188501_() * 0.8F + 0.1F;
                float offsetZ = random.m_188501_() * 0.8F + 0.1F;
                
                ItemEntity itemEntity = new ItemEntity(target.m_9236_(),
                        target.m_20185_() + offsetX, target.m_20186_() + offsetY, target.m_20189_() + offsetZ, item);
                
                itemEntity.m_32060_();
                target.m_9236_().m_7967_(itemEntity);
            }
        }
    }

    //======盾牌相关方法======
    private static boolean isBlockingWithShield(LivingEntity entity) {
        // 检查实体是否正在使用盾牌格挡
        ItemStack mainHandItem = entity.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHandItem = entity.m_21120_(InteractionHand.OFF_HAND);
        
        boolean hasShield = mainHandItem.m_41720_() instanceof ShieldItem ||
                offHandItem.m_41720_() instanceof ShieldItem;
        
        // A player counts as blocking only with a shield in either hand, an active item use, and
        // the item in use being a shield.
        if (entity instanceof Player player) {
            return hasShield && player.m_6117_() &&
                    player.m_21211_().m_41720_() instanceof ShieldItem;
        }
        
        // Non-players skip the hand test and rely only on their own blocking check.
        return entity.m_21254_();
    }
    
    /**
     * A blocked hit costs shield durability instead of health. The callback runs if the stack
     * breaks and reports the break for the entity's used hand.
     */
    private static void handleShieldBlocking(LivingEntity target, float damage) {
        // 获取盾牌物品
        ItemStack shieldItem = target.m_21211_();
        if (shieldItem.m_41720_() instanceof ShieldItem) {
            // 计算伤害造成的耐久度损失（类似原版格挡逻辑）
            int durabilityCost = (int) damage; // 根据伤害值计算耐久损失
            if (durabilityCost < 1) durabilityCost = 1;
            
            // 应用耐久伤害
            shieldItem.m_41622_(durabilityCost, target, entity ->
                    entity.m_21190_(entity.m_7655_()));
        }
        
        // 播放格挡音效
        if (!target.m_9236_().f_46443_) {
            // On the server, the sound is played at the entity's position with no excluded player.
            target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        
        // 客户端也播放音效
        if (target.m_9236_().f_46443_) {
            // On the client, the same sound is played locally on the entity.
            target.m_5496_(SoundEvents.f_12346_, 1.0F, 1.0F);
        }
        
        // 不移除实体，只取消真实伤害效果
    }

    //======不死图腾相关方法======
    
    /**
     * 检查实体是否会受到致命伤害并触发不死图腾
     */
    private static boolean willTriggerTotem(LivingEntity target, float damage) {
        // Only lethal hits on players qualify. With health 6, damage 6 leaves 0, which is not
        // above 0, so a totem is checked for; damage 5.9 leaves 0.1, and the hit goes through.
        if (!(target instanceof Player player)) return false; // 只有玩家有不死图腾效果
        
        // 检查玩家当前血量是否会因为真实伤害而低于0
        if (player.m_21223_() - damage > 0) return false;
        
        // 检查是否有不死图腾在物品栏中
        return hasTotemOfUndying(player);
    }
    
    /**
     * 检查玩家是否有不死图腾（在物品栏的任意位置）
     */
    private static boolean hasTotemOfUndying(Player player) {
        // 检查主副手
        if (player.m_21205_().m_41720_() == Items.f_42747_) {
            return true;
        }
        if (player.m_21206_().m_41720_() == Items.f_42747_) {
            return true;
        }
        
        // 检查物品栏
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            // Every slot of the player's inventory container counts, so a totem anywhere in it
            // stops the lethal hit.
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == Items.f_42747_) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 触发不死图腾效果
     */
    private static void triggerTotemEffect(LivingEntity target) {
        // Consumes one totem, looking in the off hand first, then the main hand, then the first
        // inventory slot holding one. The revival steps below run after that search.
        if (!(target instanceof Player player)) return;
        
        // 寻找不死图腾并消耗它
        ItemStack totemStack = ItemStack.f_41583_;
        
        // 检查主副手
        if (player.m_21206_().m_41720_() == Items.f_42747_) {
            totemStack = player.m_21206_();
            totemStack.m_41774_(1);
        } else if (player.m_21205_().m_41720_() == Items.f_42747_) {
            totemStack = player.m_21205_();
            totemStack.m_41774_(1);
        } else {
            // 检查物品栏
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack stack = player.m_150109_().m_8020_(i);
                if (stack.m_41720_() == Items.f_42747_) {
                    totemStack = stack;
                    stack.m_41774_(1);
                    break;
                }
            }
        }
        
        // 应用不死图腾效果
        player.m_21153_(1.0F); // 恢复1点血量
        // Effects are cleared before the new ones are added, so any earlier effects are lost. The
        // amplifier counts from 0, so a value of 1 gives level II.
        player.m_21219_(); // 清除所有效果
        
        // 添加不死图腾的正面效果
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19605_, 900, 1)); // 45秒再生II
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19617_, 100, 1)); // 5秒伤害吸收II
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19607_, 800, 0)); // 40秒防火
        
        // 播放不死图腾音效
        if (!player.m_9236_().f_46443_) {
            // The server broadcasts the sound. The client plays it locally and also spawns the 20
            // particles, each randomly offset around the player and drifting upward at 0.1.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12513_,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            player.m_5496_(SoundEvents.f_12513_, 1.0F, 1.0F);
            
            // 生成粒子效果
            for (int i = 0; i < 20; i++) {
                player.m_9236_().m_7106_(
                        ParticleTypes.f_123767_,
                        player.m_20185_() + player.m_9236_().f_46441_.m_188583_() * 0.5,
                        player.m_20186_() + player.m_9236_().f_46441_.m_188583_() * 0.5,
                        player.m_20189_() + player.m_9236_().f_46441_.m_188583_() * 0.5,
                        0.0, 0.1, 0.0
                );
            }
        }
    }
}
