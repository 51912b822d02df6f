package com.geniteam.roleplayinggame.utils;

import com.geniteam.roleplayinggame.model.Fighter;
import com.geniteam.roleplayinggame.model.Quest;

import java.util.ArrayList;
import java.util.List;

/**
 * One leaderboard as the server sends it (LeadersBoard.aspx): the ranked gangs and the rewards
 * the ranks earn. GameUtils keeps the pages by period and stat.
 */
public class LeaderboardPage {
    private final List<Fighter> fighters;
    private final List<Quest> rewards;

    public LeaderboardPage(List<Fighter> fighters, List<Quest> rewards) {
        this.fighters = fighters == null ? new ArrayList<Fighter>() : fighters;
        this.rewards = rewards == null ? new ArrayList<Quest>() : rewards;
    }

    public List<Fighter> getFighters() { return fighters; }
    public List<Quest> getRewards() { return rewards; }
}
