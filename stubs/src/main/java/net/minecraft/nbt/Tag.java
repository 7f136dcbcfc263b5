/** Stand-in for Minecraft's Tag, written for this mod: a value of the NBT tree. */
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    /** Asked for with contains(key, type) to accept any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    String getAsString();
}
