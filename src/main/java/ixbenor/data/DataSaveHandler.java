/*
 * Keeps team state in one NBT file under the world's ixbenor_data folder. The file is loaded into
 * TeamManager once when the server starts. TeamManager's snapshot is written back when the server
 * stops, whenever a server level is saved, and whenever forceSave is called, for example by the
 * auto-save timer. Loading and saving both find the file through getDataFile, which creates the
 * folder when it is missing. I/O errors are logged, not thrown.
 */
package ixbenor.data;

import ixbenor.InfTeamMod;
import ixbenor.managers.TeamManager;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 数据保存处理器 - 处理团队数据的保存和加载
 */
@Mod.EventBusSubscriber(modid = "ixbenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DataSaveHandler {
    
    /**
     * File name inside the ixbenor_data folder of the world directory; renaming it leaves earlier
     * saved team data unread.
     */
    private static final String TEAM_DATA_FILE = "ixbenor_data.dat";
    
    /**
     * 服务器启动时加载团队数据
     */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Only IOException is caught here, so an unchecked exception thrown by TeamManager.load
        // leaves this handler.
        try {
            File dataFile = getDataFile(event.getServer());
            if (dataFile.exists()) {
                // 读取NBT数据
                CompoundTag nbt = NbtIo.m_128953_(dataFile);
                if (nbt != null) {
                    TeamManager.getInstance().load(nbt);
                    InfTeamMod.LOGGER.info("成功加载团队数据");
                }
            } else {
                // A missing file means a fresh world. TeamManager keeps whatever it already holds,
                // and nothing is written until the first save.
                InfTeamMod.LOGGER.info("未找到团队数据文件，将创建新数据");
            }
        } catch (IOException e) {
            InfTeamMod.LOGGER.error("加载团队数据时发生错误", e);
        }
    }
    
    /**
     * 服务器停止时保存团队数据
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        saveTeamData(event.getServer());
    }
    
    /**
     * 世界保存时也保存团队数据
     */
    @SubscribeEvent
    public static void onWorldSave(LevelEvent.Save event) {
        // The save event fires once per level, so a world with several dimensions writes the same
        // file several times in one save.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // The owning server is taken from the level, so every dimension resolves to the same
            // file.
            saveTeamData(serverLevel.m_7654_());
        }
    }
    
    /**
     * 保存团队数据到文件
     */
    private static void saveTeamData(MinecraftServer server) {
        try {
            File dataFile = getDataFile(server);
            
            // 将数据保存到NBT
            CompoundTag nbt = TeamManager.getInstance().save();
            
            // 写入文件
            NbtIo.m_128955_(nbt, dataFile);
            InfTeamMod.LOGGER.info("团队数据已保存");
        } catch (IOException e) {
            InfTeamMod.LOGGER.error("保存团队数据时发生错误", e);
        }
    }
    
    /**
     * 获取团队数据文件
     */
    private static File getDataFile(MinecraftServer server) {
        // 获取世界数据目录
        File worldDir = server.m_129843_(LevelResource.f_78182_).toFile();
        // 在世界目录下创建mod数据文件夹
        File modDataDir = new File(worldDir, "ixbenor_data");
        
        // 确保目录存在
        if (!modDataDir.exists()) {
            modDataDir.mkdirs();
        }
        
        return new File(modDataDir, TEAM_DATA_FILE);
    }
    
    /**
     * 强制保存团队数据
     * @param server 服务器实例
     */
    public static void forceSave(MinecraftServer server) {
        // This is the public entry for callers outside the save events. It writes synchronously on
        // the calling thread.
        saveTeamData(server);
    }
}
