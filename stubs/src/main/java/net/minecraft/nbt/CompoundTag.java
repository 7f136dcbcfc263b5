/** Stand-in for Minecraft's CompoundTag, written for this mod: named tags in insertion order. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** The tag under the key, or null. */
    Tag get(String key) {
        return tags.get(key);
    }

    /** putFloat */
    public void m_128350_(String key, float value) {
        tags.put(key, new FloatTag(value));
    }

    /** put: returns the tag that was under the key, or null. */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    /** putBoolean: stored as a byte tag. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** contains(key, type): a tag of that type id is under the key; 99 accepts any numeric tag. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /** getAllKeys: a live view of the keys. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /** getList: the stored list if its elements have that type or it is empty, else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        Tag tag = tags.get(key);
        if (tag instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** getInt: 0 when absent or not numeric. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag numeric ? numeric.getAsNumber().intValue() : 0;
    }

    /** getFloat: 0 when absent or not numeric. */
    public float m_128457_(String key) {
        return tags.get(key) instanceof NumericTag numeric ? numeric.getAsNumber().floatValue() : 0f;
    }

    /** getCompound: the stored compound, or a new empty one that is not stored. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getBoolean: a numeric tag other than 0. */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof NumericTag numeric && numeric.getAsNumber().doubleValue() != 0;
    }

    /** remove */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int size() {
        return tags.size();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag && ((CompoundTag) other).tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "{", "}");
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            String key = entry.getKey();
            boolean plain = !key.isEmpty() && key.chars().allMatch(c -> c >= '0' && c <= '9' || c >= 'A' && c <= 'Z'
                || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+');
            joiner.add((plain ? key : StringTag.quote(key)) + ":" + entry.getValue());
        }
        return joiner.toString();
    }
}
