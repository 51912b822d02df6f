package com.geniteam.roleplayinggame.utils;

/**
 * What a leaderboard ranks: gangs by one of their stats, or groups (armies) by one of theirs.
 * The group names are sent to the server as they are (LeadersBoard.aspx, LeaderType).
 */
public enum StatType {
    GameLevel, FightsWon, JobsDone, BountyKills, BankBalance, GangSize,
    GangGroup_reputation, GangGroup_size, GangGroupWars_wins, GangGroupWars_wins_cash
}
