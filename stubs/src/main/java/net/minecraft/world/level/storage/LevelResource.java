package net.minecraft.world.level.storage;

/** Stand-in for Minecraft's LevelResource, written for this mod: a path inside the world folder. */
public class LevelResource {
    /** ROOT */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
