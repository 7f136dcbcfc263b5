package net.minecraft.world.entity.player;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player, written for this mod: a name, abilities, game mode and inventory. */
public class Player extends LivingEntity {
    private static final AtomicInteger NEXT_NUMBER = new AtomicInteger();
    private final String name = "Player" + NEXT_NUMBER.incrementAndGet();
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private String gameMode = "survival";

    public Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return "spectator".equals(gameMode);
    }

    /** Sets the game mode and the abilities that go with it. */
    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
        abilities.f_35937_ = "creative".equals(gameMode);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** displayClientMessage: shown on the console, since no client is connected. */
    public void m_5661_(Component message, boolean actionBar) {
        logger().info("[{}{}] {}", name, actionBar ? " action bar" : "", message.getString());
    }
}
