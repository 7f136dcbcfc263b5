/** Stand-in for Minecraft's ListTag, written for this mod: a list of tags that all have one type. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type id of the elements; 0 while nothing has been added. */
    public byte getElementType() {
        return elementType;
    }

    private void accept(Tag tag) {
        if (elementType == TAG_END) {
            elementType = tag.getId();
        } else if (tag.getId() != elementType) {
            throw new IllegalArgumentException("Cannot add a tag of type " + tag.getId() + " to a list of type " + elementType);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        accept(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        accept(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) {
            elementType = TAG_END;
        }
        return removed;
    }

    /** getString: the string at the index, "" when out of range or not a string. */
    public String m_128778_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag) {
            return list.get(index).getAsString();
        }
        return "";
    }

    @Override
    public Tag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        for (Tag tag : list) {
            joiner.add(tag.toString());
        }
        return joiner.toString();
    }
}
