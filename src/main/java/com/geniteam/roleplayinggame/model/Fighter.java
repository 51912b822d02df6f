/*
 * Holds one gang's state as plain fields behind getters and setters, with little logic: a factory
 * check, two integer totals and a list conversion in setProperties. Many accessor names share one
 * field, so a write through any setter of a group changes what every getter of that group returns.
 * Setters store values as given, with no range checks, so nothing here keeps energy, health or
 * stamina under their maxima. Most lists and the army are held by reference, so the caller and
 * this object share the same instances.
 */
package com.geniteam.roleplayinggame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gang as the server describes it; GameState.player holds the player's own. EnergyTime,
 * HealthTime and StaminaTime are the seconds until the next point of that stat comes back,
 * CashTime those until the next income payout.
 * The screens read the same values under several names (getExp/getExperience, getExpMax/
 * getExperienceCap/getLevelUpExperience..., getRp/getRespect/getRewardPoints/getRespectPoints,
 * getId/getGangId/getUserId, getIncome/getNetWorth): each group is one field.
 */
public class Fighter implements Serializable {
    /**
     * Backs getGangId, getId and getUserId; setGangId and setId both write it, and getUserId has
     * no setter of its own.
     */
    private long gangId;
    /**
     * Backs both getName and getGangName, so a rename through either changes both.
     */
    private String name = "";
    private String friendCode = "";
    private String suggestedFriendCode = "";
    private int level;
    /**
     * Read through getExperience, getExp and getLevelExp; only setExperience writes it.
     */
    private int experience;
    /**
     * One field behind eleven getters and two setters (setMaxExperience, setExperienceCap); a
     * write through either setter changes every one of them.
     */
    private int maxExperience;
    /**
     * Shared with setLifetimeCash: a value written there is what getTotalExperience and
     * getTotalExp return afterwards.
     */
    private int totalExperience;
    /**
     * Money is kept as double; nothing here rounds cash, bank balance or income, and only
     * totalIncome and totalUpkeep truncate to int.
     */
    private double cash;
    private double bankBalance;
    /**
     * Backs getIncome, getNetWorth and totalIncome; setIncome and setNetWorth both write it.
     */
    private double income;
    /**
     * A field of its own: setIncome and setNetWorth leave it unchanged.
     */
    private double availableIncome;
    /**
     * Backs both getUpkeep and totalUpkeep.
     */
    private double upkeep;
    private int cashTime;
    /**
     * Read by four getters and written by three setters (setRespectPoints, setRespect,
     * setRewardPoints); any of the setters changes every reading.
     */
    private int respectPoints;
    /**
     * Also read as getCurrentEnergy; setEnergy stores any int, so the value can exceed maxEnergy
     * or go negative if the caller passes such a value.
     */
    private int energy;
    private int maxEnergy;
    private int energyTime;
    /**
     * Also read as getCurrentHealth; stored without bounds, like energy.
     */
    private int health;
    private int maxHealth;
    private int healthTime;
    /**
     * Read by four getters (getStamina, getCurrentStamina, getSyncStamina, getStaminaRecovery);
     * only setStamina writes it.
     */
    private int stamina;
    private int maxStamina;
    private int staminaTime;
    private int attack;
    /**
     * Written only through setDefense; read as getDefense or getDefence.
     */
    private int defense;
    private int skillPoints;
    private int gangSize;
    private int fightsWon;
    private int fightsLost;
    private int hitlistFightCount;
    /**
     * Backs getJobCount, getJobs and getJobsDone.
     */
    private int jobCount;
    private int killCount;
    private int deathCount;
    /**
     * Backs getSuicideCount and getSuiciders.
     */
    private int suicideCount;
    private int bountyKills;
    private double bountyAmount;
    private int bountyStatus;
    /**
     * Separate from rankPosition: setRank does not change the leaderboard place.
     */
    private int rank;
    private int rankPosition;
    private double rating;
    private int gangReputation;
    private int gangGroupSize;
    private int gangGroupWins;
    private double gangGroupWinsCash;
    /**
     * Starts as an empty string, like every String field here, so getters return "" rather than
     * null until a setter passes null.
     */
    private String guid = "";
    private long syncTime;
    private String serverMessage = "";
    /**
     * Defaults to false, so a new Fighter reports the tutorial as done.
     */
    private boolean tutorial;
    private boolean weaponsTutorialSeen;
    private boolean reloadNeeded;
    private boolean newUser;
    private boolean recruited;
    private boolean needsSave;
    private boolean teamUpdated;
    private boolean powerUpEnabled;
    /**
     * Shared by getSelectedPowerUp and getPowerUpOrder and their two setters; starts as an empty
     * string.
     */
    private String selectedPowerUp = "";
    /**
     * Starts as an empty list; getPowerUps and getPowerUpNames return this same list, so adding to
     * either result changes the gang's power-ups.
     */
    private List<String> powerUps = new ArrayList<String>();
    /**
     * getArmy returns null until setArmy is called.
     */
    private Army army;
    private Object tasks;
    private Object listings;
    /**
     * Typed as ArrayList because getProperties returns that type; setProperties converts any other
     * list to fit.
     */
    private ArrayList<Property> properties = new ArrayList<Property>();
    /**
     * Starts empty; getWeapons and getItems return this same list, and setWeapons stores the
     * caller's list without copying.
     */
    private List<Item2> weapons = new ArrayList<Item2>();
    /**
     * Starts empty; setInventory stores the given list itself, null included.
     */
    private List<InventoryItem> inventory = new ArrayList<InventoryItem>();

    public long getGangId() { return gangId; }
    public void setGangId(long gangId) { this.gangId = gangId; }
    /** The gang's id (the same value as getGangId). */
    public long getId() { return gangId; }
    /**
     * Writes gangId, the same as setGangId.
     */
    public void setId(long id) { this.gangId = id; }
    /** The account id the web pages take: the gang's id. */
    public long getUserId() { return gangId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Reads the same name field as getName.
     */
    public String getGangName() { return name; }
    public void setGangName(String gangName) { this.name = gangName; }
    public String getFriendCode() { return friendCode; }
    public void setFriendCode(String friendCode) { this.friendCode = friendCode; }
    public String getSuggestedFriendCode() { return suggestedFriendCode; }
    public void setSuggestedFriendCode(String code) { this.suggestedFriendCode = code; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
    public int getExp() { return experience; }
    public int getLevelExp() { return experience; }
    /** The experience that completes the current level. */
    public int getMaxExperience() { return maxExperience; }
    public void setMaxExperience(int maxExperience) { this.maxExperience = maxExperience; }
    public int getExperienceCap() { return maxExperience; }
    public void setExperienceCap(int experienceCap) { this.maxExperience = experienceCap; }
    public int getExpMax() { return maxExperience; }
    public int getMaxExp() { return maxExperience; }
    public int getLevelExpMax() { return maxExperience; }
    public int getExpForNextLevel() { return maxExperience; }
    public int getExpToNextLevel() { return maxExperience; }
    public int getExpToLevel() { return maxExperience; }
    public int getLevelExperience() { return maxExperience; }
    public int getLevelUpExperience() { return maxExperience; }
    public int getNextLevelExperience() { return maxExperience; }
    /** All experience ever earned. */
    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int totalExperience) { this.totalExperience = totalExperience; }
    public int getTotalExp() { return totalExperience; }
    public double getCash() { return cash; }
    public void setCash(double cash) { this.cash = cash; }
    public double getBankBalance() { return bankBalance; }
    public void setBankBalance(double bankBalance) { this.bankBalance = bankBalance; }
    public double getIncome() { return income; }
    public void setIncome(double income) { this.income = income; }
    public double getAvailableIncome() { return availableIncome; }
    public void setAvailableIncome(double availableIncome) { this.availableIncome = availableIncome; }
    public double getUpkeep() { return upkeep; }
    public void setUpkeep(double upkeep) { this.upkeep = upkeep; }
    /** Properties' name for the income. */
    public double getNetWorth() { return income; }
    /**
     * Writes the income field, so getIncome and totalIncome change with it.
     */
    public void setNetWorth(double netWorth) { this.income = netWorth; }
    /** Jobs' name for the total experience (it adds each job's experience to it). */
    public int getLifetimeCash() { return totalExperience; }
    /**
     * Overwrites totalExperience, so getTotalExperience and getTotalExp return this value
     * afterwards.
     */
    public void setLifetimeCash(int lifetimeCash) { this.totalExperience = lifetimeCash; }
    /** Seconds until the next income payout. */
    public int getCashTime() { return cashTime; }
    public void setCashTime(int cashTime) { this.cashTime = cashTime; }
    public int getRespectPoints() { return respectPoints; }
    public void setRespectPoints(int respectPoints) { this.respectPoints = respectPoints; }
    public int getRespect() { return respectPoints; }
    public void setRespect(int respect) { this.respectPoints = respect; }
    public int getRewardPoints() { return respectPoints; }
    public void setRewardPoints(int rewardPoints) { this.respectPoints = rewardPoints; }
    public int getRp() { return respectPoints; }
    public int getEnergy() { return energy; }
    public void setEnergy(int energy) { this.energy = energy; }
    public int getCurrentEnergy() { return energy; }
    public int getMaxEnergy() { return maxEnergy; }
    public void setMaxEnergy(int maxEnergy) { this.maxEnergy = maxEnergy; }
    public int getEnergyTime() { return energyTime; }
    public void setEnergyTime(int energyTime) { this.energyTime = energyTime; }
    public int getHealth() { return health; }
    public void setHealth(int health) { this.health = health; }
    public int getCurrentHealth() { return health; }
    public int getMaxHealth() { return maxHealth; }
    public void setMaxHealth(int maxHealth) { this.maxHealth = maxHealth; }
    public int getHealthTime() { return healthTime; }
    public void setHealthTime(int healthTime) { this.healthTime = healthTime; }
    public int getStamina() { return stamina; }
    public void setStamina(int stamina) { this.stamina = stamina; }
    public int getCurrentStamina() { return stamina; }
    /** The stamina the sync sends: the current stamina. */
    public int getSyncStamina() { return stamina; }
    /** The stamina recovered so far: the current stamina. */
    public int getStaminaRecovery() { return stamina; }
    public int getMaxStamina() { return maxStamina; }
    public void setMaxStamina(int maxStamina) { this.maxStamina = maxStamina; }
    public int getStaminaTime() { return staminaTime; }
    public void setStaminaTime(int staminaTime) { this.staminaTime = staminaTime; }
    public int getAttack() { return attack; }
    public void setAttack(int attack) { this.attack = attack; }
    public int getDefense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }
    public int getDefence() { return defense; }
    public int getSkillPoints() { return skillPoints; }
    public void setSkillPoints(int skillPoints) { this.skillPoints = skillPoints; }
    public int getGangSize() { return gangSize; }
    public void setGangSize(int gangSize) { this.gangSize = gangSize; }
    public int getFightsWon() { return fightsWon; }
    public void setFightsWon(int fightsWon) { this.fightsWon = fightsWon; }
    public int getFightsLost() { return fightsLost; }
    public void setFightsLost(int fightsLost) { this.fightsLost = fightsLost; }
    /** Fights started from the hitlist (the tutorial hints stop after the first). */
    public int getHitlistFightCount() { return hitlistFightCount; }
    public void setHitlistFightCount(int count) { this.hitlistFightCount = count; }
    /** Jobs done. */
    public int getJobCount() { return jobCount; }
    public void setJobCount(int jobCount) { this.jobCount = jobCount; }
    public int getJobs() { return jobCount; }
    public int getJobsDone() { return jobCount; }
    public int getKillCount() { return killCount; }
    public void setKillCount(int killCount) { this.killCount = killCount; }
    public int getDeathCount() { return deathCount; }
    public void setDeathCount(int deathCount) { this.deathCount = deathCount; }
    /** Suiciders used. */
    public int getSuicideCount() { return suicideCount; }
    public void setSuicideCount(int suicideCount) { this.suicideCount = suicideCount; }
    public int getSuiciders() { return suicideCount; }
    public int getBountyKills() { return bountyKills; }
    public void setBountyKills(int bountyKills) { this.bountyKills = bountyKills; }
    /** The bounty set on this gang (hitlist). */
    public double getBountyAmount() { return bountyAmount; }
    public void setBountyAmount(double bountyAmount) { this.bountyAmount = bountyAmount; }
    public void setBountyStatus(int bountyStatus) { this.bountyStatus = bountyStatus; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    /** The place on a leaderboard; 0 or less when the server sent none. */
    public int getRankPosition() { return rankPosition; }
    public void setRankPosition(int rankPosition) { this.rankPosition = rankPosition; }
    public double getRating() { return rating; }
    public void setRating(double rating) { this.rating = rating; }
    public int getGangReputation() { return gangReputation; }
    public void setGangReputation(int gangReputation) { this.gangReputation = gangReputation; }
    public int getGangGroupSize() { return gangGroupSize; }
    public void setGangGroupSize(int gangGroupSize) { this.gangGroupSize = gangGroupSize; }
    public int getGangGroupWins() { return gangGroupWins; }
    public void setGangGroupWins(int gangGroupWins) { this.gangGroupWins = gangGroupWins; }
    public double getGangGroupWinsCash() { return gangGroupWinsCash; }
    public void setGangGroupWinsCash(double cash) { this.gangGroupWinsCash = cash; }
    /** The session key the sync sends back. */
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    /** When the stats were last synced (ms since 1970). */
    public long getSyncTime() { return syncTime; }
    public void setSyncTime(long syncTime) { this.syncTime = syncTime; }
    /** A message the server sent with the last fight list; "" when none. */
    public String getServerMessage() { return serverMessage; }
    public void setServerMessage(String serverMessage) { this.serverMessage = serverMessage; }
    /** True while the tutorial runs. */
    public boolean isTutorial() { return tutorial; }
    public void setTutorial(boolean tutorial) { this.tutorial = tutorial; }
    /**
     * The negation of tutorial: true by default, and false only while setTutorial(true) is in
     * effect.
     */
    public boolean isTutorialDone() { return !tutorial; }
    public void setWeaponsTutorialSeen(boolean seen) { this.weaponsTutorialSeen = seen; }
    public boolean isReloadNeeded() { return reloadNeeded; }
    public void setReloadNeeded(boolean reloadNeeded) { this.reloadNeeded = reloadNeeded; }
    public boolean isNewUser() { return newUser; }
    public void setNewUser(boolean newUser) { this.newUser = newUser; }
    public boolean hasRecruited() { return recruited; }
    public void setRecruited(boolean recruited) { this.recruited = recruited; }
    public void setNeedsSave(boolean needsSave) { this.needsSave = needsSave; }
    public void setTeamUpdated(boolean teamUpdated) { this.teamUpdated = teamUpdated; }
    public boolean isPowerUpEnabled() { return powerUpEnabled; }
    public void setPowerUpEnabled(boolean enabled) { this.powerUpEnabled = enabled; }
    /** The power-up in use (one of getPowerUps()). */
    public String getSelectedPowerUp() { return selectedPowerUp; }
    public void setSelectedPowerUp(String powerUp) { this.selectedPowerUp = powerUp; }
    /**
     * Alias of getSelectedPowerUp: the same string, not a separate order.
     */
    public String getPowerUpOrder() { return selectedPowerUp; }
    public void setPowerUpOrder(String powerUp) { this.selectedPowerUp = powerUp; }
    /** The names of the power-ups the gang can use. */
    public List<String> getPowerUps() { return powerUps; }
    public void setPowerUps(List<String> powerUps) { this.powerUps = powerUps; }
    public List<String> getPowerUpNames() { return powerUps; }
    public Army getArmy() { return army; }
    public void setArmy(Army army) { this.army = army; }
    public void setTasks(Object tasks) { this.tasks = tasks; }
    public void setListings(Object listings) { this.listings = listings; }
    public ArrayList<Property> getProperties() { return properties; }
    /**
     * Three cases: null is stored as null, so getProperties can then return null and hasFactories
     * answers false; an ArrayList is stored as the same object, so the caller's later changes show
     * here; any other List, for example one from Arrays.asList, is copied into a new ArrayList, so
     * later changes to the original do not.
     */
    public void setProperties(List<Property> properties) {
        this.properties = properties == null || properties instanceof ArrayList
                ? (ArrayList<Property>) properties : new ArrayList<Property>(properties);
    }
    /** The gang's items (weapons, armour, vehicles...). */
    public List<Item2> getWeapons() { return weapons; }
    public void setWeapons(List<Item2> weapons) { this.weapons = weapons; }
    /**
     * Alias of getWeapons: the same list, which holds every item kind.
     */
    public List<Item2> getItems() { return weapons; }
    public List<InventoryItem> getInventory() { return inventory; }
    public void setInventory(List<InventoryItem> inventory) { this.inventory = inventory; }

    /** True when the gang owns at least one factory. */
    public boolean hasFactories() {
        // A null list, as after setProperties(null), counts as owning no factories rather than
        // failing.
        if (properties == null) return false;
        for (Property p : properties) {
            // Both conditions matter: a factory entry with count 0 is skipped, so a list holding
            // only such entries gives false; the loop stops at the first owned factory.
            if (p.getType() == PropertyType.FACTORIES && p.getCount() > 0) return true;
        }
        return false;
    }

    /** The gang's income, which property trades update; Properties' header opens with it. */
    public int totalIncome() {
        // The cast truncates toward zero and saturates: 1234.9 gives 1234, -5.7 gives -5, any
        // income above 2147483647 gives 2147483647, and NaN gives 0.
        return (int) income;
    }

    /** The gang's upkeep, properties' and items' alike. */
    public int totalUpkeep() {
        // Truncates like totalIncome, for example upkeep 99.99 gives 99; the fraction is dropped,
        // not rounded.
        return (int) upkeep;
    }
}
