package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Minecraft's PlayerTeam, written for this mod: a named scoreboard team and its members. */
public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** setAllowFriendlyFire: nothing in the stand-in reads it. */
    public void m_83355_(boolean value) {
    }

    /** setSeeFriendlyInvisibles: nothing in the stand-in reads it. */
    public void m_83362_(boolean value) {
    }

    /** getPlayers: the live member set. */
    public Collection<String> m_6809_() {
        return players;
    }
}
