package ixbenor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import ixbenor.client.CurrentRenderingEntity;
import ixbenor.managers.AdaptationColorManager;
import ixbenor.managers.TeamManager;
import ixbenor.managers.TraSystemManager;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import standin.server.DedicatedServer;

/**
 * Test launch target: starts the stand-in server with the mod inside the launcher (mixins
 * applied), then runs each console line, or a scenario when the line is "scenario NAME", for the
 * jobs the console cannot reach (a direct setTarget, a block placement, a render call), or, when
 * the line is "nonop COMMAND", that command as a source without operator rights.
 */
public class MixinScenarios {
    private static DedicatedServer server;

    public static void main(String[] args) throws Exception {
        server = DedicatedServer.start(Paths.get(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("scenario ")) {
                String result = switch (line.substring(9)) {
                    case "target" -> target();
                    case "place" -> place();
                    case "render" -> render();
                    case "sethealth" -> setHealth();
                    case "colour" -> colour();
                    default -> "unknown scenario";
                };
                System.out.println("Scenario " + line.substring(9) + ": " + result);
            } else if (line.startsWith("nonop ")) {
                System.out.println("Non-operator: " + nonOperator(line.substring(6)));
            } else if ("stop".equals(line)) {
                server.stop();
                return;
            } else {
                server.runLine(line);
            }
        }
    }

    private static ServerLevel level() {
        return server.getServer().overworld();
    }

    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity> T spawn(String type) {
        T entity = (T) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(type)).m_20615_(level());
        level().m_7967_(entity);
        return entity;
    }

    /** Runs a command as a source of permission level 0: its replies, or why it did not run. */
    private static String nonOperator(String command) {
        List<String> replies = new ArrayList<>();
        CommandSourceStack player = new CommandSourceStack(server.getServer(), level(), new Vec3(0, 64, 0), 0, replies::add);
        try {
            server.getServer().getCommandDispatcher().execute(command, player);
        } catch (CommandSyntaxException e) {
            replies.add(e.getMessage());
        }
        return String.join(" | ", replies);
    }

    /** A mob of a team refuses a teammate as target (setTarget), and its target goal ends on a teammate (canUse). */
    private static String target() {
        Mob spore = spawn("spore:infected_zombie");
        Mob flesh = spawn("the_flesh_that_hates:flesh_crawler");
        spore.m_6710_(flesh);
        boolean beforeTeam = spore.m_5448_() == flesh;
        TeamManager.getInstance().createTeam("hive");
        TeamManager.getInstance().addToTeam("hive", "spore");
        TeamManager.getInstance().addToTeam("hive", "the_flesh_that_hates");
        boolean canUse = new NearestAttackableTargetGoal<>(spore, LivingEntity.class).m_8036_();
        spore.m_6710_(null);
        spore.m_6710_(flesh);
        return "before=" + beforeTeam + " canUse=" + canUse + " after=" + (spore.m_5448_() == flesh);
    }

    /** An EntityPlaceEvent by an entity of a mod at its limit is cancelled; below the limit it is not. */
    private static String place() {
        TeamManager.getInstance().addTraSystemType("srp_rest", TeamManager.TraSystemType.SPAWN_LIMIT);
        TraSystemManager.getInstance().setSpawnLimit("srp_rest", 1);
        Mob placer = (Mob) BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation("srp_rest:parasite_rupter")).m_20615_(level());
        boolean belowLimit = MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), placer));
        spawn("srp_rest:parasite_rupter");
        boolean atLimit = MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), placer));
        return "belowLimit=" + belowLimit + " atLimit=" + atLimit;
    }

    /** NO_SETHEALTH: a direct setHealth lowering a mob's health is refused; a player's, and the hit hurt applies, go through. */
    private static String setHealth() {
        TeamManager.getInstance().addSuperCreatureType("minecraft", TeamManager.SuperCreatureType.NO_SETHEALTH);
        LivingEntity zombie = spawn("minecraft:zombie");
        LivingEntity player = spawn("minecraft:player");
        zombie.m_21153_(5.0F);
        player.m_21153_(5.0F);
        String manual = "mob=" + zombie.m_21223_() + " player=" + player.m_21223_();
        zombie.m_6469_(level().m_269111_().m_269264_(), 5.0F);
        return manual + " hurt=" + zombie.m_21223_();
    }

    /** CurrentRenderingEntity holds the entity while render runs and is cleared afterwards. */
    private static String render() throws Exception {
        Field current = CurrentRenderingEntity.class.getDeclaredField("currentEntity");
        current.setAccessible(true);
        Mob zombie = spawn("minecraft:zombie");
        Object[] during = new Object[1];
        new LivingEntityRenderer<LivingEntity>() {
            @Override
            protected void drawModel(LivingEntity entity) {
                try {
                    during[0] = current.get(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }.m_7392_(zombie, 0.0F, 1.0F, null, null, 0);
        return "during=" + (during[0] == zombie) + " after=" + (current.get(null) == null);
    }

    /** A learning mob that is hit gets a colour; leaving the level clears it. */
    private static String colour() {
        TeamManager.getInstance().addSuperCreatureType("srp_rest", TeamManager.SuperCreatureType.LEARN_HURT);
        Mob mob = spawn("srp_rest:parasite_rupter");
        mob.m_6469_(level().m_269111_().m_269264_(), 1.0F);
        boolean coloured = AdaptationColorManager.getInstance().getColorMultiplier(mob) != null;
        mob.m_146870_();
        return "coloured=" + coloured + " afterLeave=" + (AdaptationColorManager.getInstance().getColorMultiplier(mob) == null);
    }
}
