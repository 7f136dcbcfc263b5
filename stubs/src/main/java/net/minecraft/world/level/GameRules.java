package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's GameRules, written for this mod: boolean rules, on by default. */
public class GameRules {
    /** RULE_DOMOBLOOT */
    public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot");

    private final Map<Key<BooleanValue>, Boolean> values = new HashMap<>();

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return values.getOrDefault(key, true);
    }

    public void set(Key<BooleanValue> key, boolean value) {
        values.put(key, value);
    }

    public static final class Key<T> {
        private final String id;

        public Key(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
    }
}
