/*
 * Base for skills that change incoming damage: each has an id, decides per entity whether it
 * applies and returns a changed amount. Saving and loading data do nothing by default.
 */
package ixbenor.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public abstract class AbstractSkill {
    
    public abstract String getSkillId();
    
    public abstract boolean shouldApply(LivingEntity entity);
    
    public abstract float processDamage(LivingEntity target, String damageSource, float expectedDamage, 
                                      float originalHealth, float newHealth, boolean isSetHealthReduction);
    
    public void saveData(LivingEntity entity, CompoundTag nbt) {
    }
    
    public void loadData(LivingEntity entity, CompoundTag nbt) {
    }
}
