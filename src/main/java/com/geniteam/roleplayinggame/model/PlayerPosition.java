package com.geniteam.roleplayinggame.model;

/**
 * Where a player stands in the team.
 */
public enum PlayerPosition {
    FORWARD, MID_FIELDER, DEFENDER, GOAL_KEEPER
}
