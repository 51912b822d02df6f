package com.geniteam.roleplayinggame.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gang as the server describes it; GameState.player holds the player's own. EnergyTime,
 * HealthTime and StaminaTime are the seconds until the next point of that stat comes back.
 */
public class Fighter implements Serializable {
    private long gangId;
    private String name = "";
    private String friendCode = "";
    private int level;
    private int experience;
    private int maxExperience;
    private double cash;
    private double bankBalance;
    private int respectPoints;
    private int energy;
    private int maxEnergy;
    private int energyTime;
    private int health;
    private int maxHealth;
    private int healthTime;
    private int stamina;
    private int maxStamina;
    private int staminaTime;
    private int attack;
    private int defense;
    private int skillPoints;
    private int gangSize;
    private int fightsWon;
    private int fightsLost;
    private boolean tutorial;
    private boolean weaponsTutorialSeen;
    private boolean reloadNeeded;
    private final ArrayList<Property> properties = new ArrayList<Property>();

    public long getGangId() { return gangId; }
    public void setGangId(long gangId) { this.gangId = gangId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFriendCode() { return friendCode; }
    public void setFriendCode(String friendCode) { this.friendCode = friendCode; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
    public int getMaxExperience() { return maxExperience; }
    public void setMaxExperience(int maxExperience) { this.maxExperience = maxExperience; }
    public double getCash() { return cash; }
    public void setCash(double cash) { this.cash = cash; }
    public double getBankBalance() { return bankBalance; }
    public void setBankBalance(double bankBalance) { this.bankBalance = bankBalance; }
    public int getRespectPoints() { return respectPoints; }
    public void setRespectPoints(int respectPoints) { this.respectPoints = respectPoints; }
    public int getEnergy() { return energy; }
    public void setEnergy(int energy) { this.energy = energy; }
    public int getMaxEnergy() { return maxEnergy; }
    public void setMaxEnergy(int maxEnergy) { this.maxEnergy = maxEnergy; }
    public int getEnergyTime() { return energyTime; }
    public void setEnergyTime(int energyTime) { this.energyTime = energyTime; }
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = health; }
    public int getMaxHealth() { return maxHealth; }
    public void setMaxHealth(int maxHealth) { this.maxHealth = maxHealth; }
    public int getHealthTime() { return healthTime; }
    public void setHealthTime(int healthTime) { this.healthTime = healthTime; }
    public int getStamina() { return stamina; }
    public void setStamina(int stamina) { this.stamina = stamina; }
    public int getMaxStamina() { return maxStamina; }
    public void setMaxStamina(int maxStamina) { this.maxStamina = maxStamina; }
    public int getStaminaTime() { return staminaTime; }
    public void setStaminaTime(int staminaTime) { this.staminaTime = staminaTime; }
    public int getAttack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int getDefense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }
    public int getSkillPoints() { return skillPoints; }
    public void setSkillPoints(int skillPoints) { this.skillPoints = skillPoints; }
    public int getGangSize() { return gangSize; }
    public void setGangSize(int gangSize) { this.gangSize = gangSize; }
    public int getFightsWon() { return fightsWon; }
    public void setFightsWon(int fightsWon) { this.fightsWon = fightsWon; }
    public int getFightsLost() { return fightsLost; }
    public void setFightsLost(int fightsLost) { this.fightsLost = fightsLost; }
    public boolean isTutorial() { return tutorial; }
    public void setTutorial(boolean tutorial) { this.tutorial = tutorial; }
    public void setWeaponsTutorialSeen(boolean seen) { this.weaponsTutorialSeen = seen; }
    public boolean isReloadNeeded() { return reloadNeeded; }
    public void setReloadNeeded(boolean reloadNeeded) { this.reloadNeeded = reloadNeeded; }
    public ArrayList<Property> getProperties() { return properties; }
}
