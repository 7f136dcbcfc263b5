/** Stand-in for Minecraft's ByteTag, written for this mod: a byte, also used for booleans. */
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
