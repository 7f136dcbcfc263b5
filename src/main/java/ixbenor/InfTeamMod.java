/*
 * Sets the mod up when the loader constructs it. It adds a common config built from
 * SuperCreatureConfig.SPEC to the mod's container, hooks setup and onCommonSetup onto the mod
 * event bus, and registers this instance, the SuperExchangeSkill singleton and the command
 * listener on the Forge event bus. Later, the common setup event reaches setup and onCommonSetup,
 * and the command registration event hands its dispatcher to ModCommands. The constructor also
 * adds a mixin configuration and sets the default environment's context string when none is set.
 */
package ixbenor;

import ixbenor.commands.ModCommands;
import ixbenor.config.SuperCreatureConfig;
import ixbenor.config.SuperExchangeConfig;
import ixbenor.skills.SuperExchangeSkill;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

@Mod(InfTeamMod.MODID)
public class InfTeamMod {
    public static final String MODID = "ixbenor";
    public static final Logger LOGGER = LogManager.getLogger();

    public InfTeamMod() {
        // 获取模组容器并添加配置
        ModContainer modContainer = ModList.get().getModContainerById(MODID).orElse(null);
        if (modContainer != null) {
            modContainer.addConfig(new ModConfig(ModConfig.Type.COMMON, SuperCreatureConfig.SPEC, modContainer, "ixbenor_super_creature.toml"));
        } else {
            LOGGER.error("无法找到模组容器: " + MODID);
        }

        // 注册事件
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // 注册超级交换技能
        MinecraftForge.EVENT_BUS.register(SuperExchangeSkill.getInstance());
        // 初始化超级交换配置
        SuperExchangeConfig.getInstance();
        // 注册通用设置事件
        modEventBus.addListener(this::onCommonSetup);

        // 注册事件总线
        MinecraftForge.EVENT_BUS.register(this);

        // 注册命令事件
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // 再次注册超级交换技能
        MinecraftForge.EVENT_BUS.register(SuperExchangeSkill.getInstance());

        LOGGER.info("InfTeam mod is initializing!");
        // 初始化Mixin
        Mixins.addConfiguration("ixbenor.mixins.json");
        // The context string is written only when none is set, so a value set earlier is kept.
        if (MixinEnvironment.getDefaultEnvironment().getObfuscationContext() == null) {
            MixinEnvironment.getDefaultEnvironment().setObfuscationContext("named:intermediary");
        }
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("InfTeam common setup complete.");
    }

    private void onRegisterCommands(final RegisterCommandsEvent event) {
        // The dispatcher belongs to this registration pass; ModCommands adds the mod's commands to
        // it.
        ModCommands.registerCommands(event.getDispatcher());
        LOGGER.info("InfTeam commands registered.");
    }

    @SubscribeEvent
    public void setup(final FMLCommonSetupEvent event) {
        // 获取模组容器并注册配置
        ModContainer container = ModList.get().getModContainerById(MODID).orElse(null);
        if (container != null) {
            ModConfig config = new ModConfig(ModConfig.Type.COMMON, SuperCreatureConfig.SPEC, container);
            container.addConfig(config);
        } else {
            LOGGER.error("无法找到模组容器: " + MODID);
        }
    }
}
