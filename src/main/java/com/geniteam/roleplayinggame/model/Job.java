package com.geniteam.roleplayinggame.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A job the player can do: what it costs (energy, required level, gang size and items), what it
 * gives (cash, experience, maybe a special item: getReward, getSpecialItem) and how far the
 * player has mastered it. The items it needs are one list (getWeapons, getItems,
 * getRequiredItems); each item's count is how many it needs and its max count how many the
 * player holds.
 */
public class Job {
    private int id;
    private long categoryId;
    private String name = "";
    private int cashReward;
    private int experienceReward;
    private int energyCost;
    private int requiredLevel;
    private int requiredGangSize;
    private int masteryLevel;
    private boolean completed;
    private JobReward reward;
    private ArrayList<Item2> weapons = new ArrayList<Item2>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public long getCategoryId() { return categoryId; }
    public void setCategoryId(long categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCashReward() { return cashReward; }
    public void setCashReward(int cashReward) { this.cashReward = cashReward; }
    public int getExperienceReward() { return experienceReward; }
    public void setExperienceReward(int experienceReward) { this.experienceReward = experienceReward; }
    public int getEnergyCost() { return energyCost; }
    public void setEnergyCost(int energyCost) { this.energyCost = energyCost; }
    public int getRequiredLevel() { return requiredLevel; }
    public void setRequiredLevel(int requiredLevel) { this.requiredLevel = requiredLevel; }
    public int getRequiredGangSize() { return requiredGangSize; }
    public void setRequiredGangSize(int requiredGangSize) { this.requiredGangSize = requiredGangSize; }
    public int getMasteryLevel() { return masteryLevel; }
    public void setMasteryLevel(int masteryLevel) { this.masteryLevel = masteryLevel; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public JobReward getReward() { return reward; }
    public void setReward(JobReward reward) { this.reward = reward; }
    public ArrayList<Item2> getWeapons() { return weapons; }
    public int getExperience() { return experienceReward; }
    public int getRequiredEnergy() { return energyCost; }
    public int getRequiredGangsters() { return requiredGangSize; }
    public JobReward getSpecialItem() { return reward; }
    public List<Item2> getItems() { return weapons; }
    public ArrayList<Item2> getRequiredItems() { return weapons; }
    public void setWeapons(List<Item2> weapons) {
        this.weapons = weapons == null ? new ArrayList<Item2>() : new ArrayList<Item2>(weapons);
    }
}
