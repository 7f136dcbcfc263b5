package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for FML's FMLCommonSetupEvent, written for this mod: posted on the mod bus after the configs are loaded. */
public class FMLCommonSetupEvent extends Event {
}
