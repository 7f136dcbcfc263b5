/** Stand-in for Minecraft's NbtIo, written for this mod: reads and writes a compound tag as an uncompressed binary NBT file. */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class NbtIo {
    private NbtIo() {
    }

    /** read: the root compound of the file, or null when the file does not exist. */
    public static CompoundTag m_128953_(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte type = in.readByte();
            if (type != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound tag, found type " + type);
            }
            in.readUTF();
            return (CompoundTag) readPayload(in, type);
        }
    }

    /** write: the compound as the root of the file, written to a temporary file first and then moved into place. */
    public static void m_128955_(CompoundTag tag, File file) throws IOException {
        File temp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void writePayload(DataOutput out, Tag tag) throws IOException {
        // Tags other than these six types cannot be written here, though the game writes every NBT
        // type.
        if (tag instanceof ByteTag t) {
            out.writeByte(t.getAsNumber().byteValue());
        } else if (tag instanceof IntTag t) {
            out.writeInt(t.getAsNumber().intValue());
        } else if (tag instanceof FloatTag t) {
            out.writeFloat(t.getAsNumber().floatValue());
        } else if (tag instanceof StringTag t) {
            out.writeUTF(t.getAsString());
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.getElementType());
            out.writeInt(list.size());
            for (Tag element : list) {
                writePayload(out, element);
            }
        } else if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                Tag value = compound.get(key);
                out.writeByte(value.getId());
                out.writeUTF(key);
                writePayload(out, value);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Cannot write tag of type " + tag.getId());
        }
    }

    /**
     * There is no nesting-depth limit here; the game's reader fails past 512 levels of nesting.
     */
    private static Tag readPayload(DataInput in, byte type) throws IOException {
        // Only byte, int, float, string, list and compound tags are handled; any other type id,
        // such as a short or long written by the game, fails with IOException.
        switch (type) {
            case Tag.TAG_BYTE:
                return new ByteTag(in.readByte());
            case Tag.TAG_INT:
                return new IntTag(in.readInt());
            case Tag.TAG_FLOAT:
                return new FloatTag(in.readFloat());
            case Tag.TAG_STRING:
                return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in, elementType));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.m_128365_(key, readPayload(in, childType));
                }
                return compound;
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
