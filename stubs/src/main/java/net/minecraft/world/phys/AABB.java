package net.minecraft.world.phys;

/** Stand-in for Minecraft's AABB, written for this mod: an axis-aligned box. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    /** ofSize: a box of the given size centred on a point. */
    public static AABB m_165882_(Vec3 center, double dx, double dy, double dz) {
        return new AABB(center.x - dx / 2, center.y - dy / 2, center.z - dz / 2,
                center.x + dx / 2, center.y + dy / 2, center.z + dz / 2);
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY && point.z >= minZ && point.z < maxZ;
    }
}
