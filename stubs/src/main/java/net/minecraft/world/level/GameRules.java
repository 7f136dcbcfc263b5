package net.minecraft.world.level;

/** Stand-in for Minecraft's GameRules, written for this mod: boolean rules, each kept at its default, on. */
public class GameRules {
    /** RULE_DOMOBLOOT */
    public static final Key<BooleanValue> f_46135_ = new Key<>("doMobLoot");

    /** getBoolean: no command here changes a rule. */
    public boolean m_46207_(Key<BooleanValue> key) {
        return true;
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
