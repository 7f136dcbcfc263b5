package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's Scoreboard, written for this mod: teams and which team each member is on. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** getPlayerTeam */
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** addPlayerToTeam: moves the member from any team it was on. */
    public boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam current = teamsByPlayer.get(member);
        if (current != null) {
            m_6519_(member, current);
        }
        teamsByPlayer.put(member, team);
        return team.m_6809_().add(member);
    }

    /** removePlayerFromTeam */
    public void m_6519_(String member, PlayerTeam team) {
        if (teamsByPlayer.get(member) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(member);
        team.m_6809_().remove(member);
    }

    /** removePlayerTeam */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.getName());
        for (String member : team.m_6809_()) {
            teamsByPlayer.remove(member);
        }
    }

    public PlayerTeam getPlayersTeam(String member) {
        return teamsByPlayer.get(member);
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams.values();
    }
}
