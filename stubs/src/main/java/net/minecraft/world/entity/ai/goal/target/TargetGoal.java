package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Stand-in for Minecraft's TargetGoal, written for this mod: a goal that picks a target for its mob, which it keeps. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
    }
}
