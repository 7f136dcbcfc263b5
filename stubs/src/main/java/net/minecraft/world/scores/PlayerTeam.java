package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Minecraft's PlayerTeam, written for this mod: a named scoreboard team and its members. */
public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** setAllowFriendlyFire */
    public void m_83355_(boolean value) {
        allowFriendlyFire = value;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    /** setSeeFriendlyInvisibles */
    public void m_83362_(boolean value) {
        seeFriendlyInvisibles = value;
    }

    public boolean canSeeFriendlyInvisibles() {
        return seeFriendlyInvisibles;
    }

    /** getPlayers: the live member set. */
    public Collection<String> m_6809_() {
        return players;
    }
}
