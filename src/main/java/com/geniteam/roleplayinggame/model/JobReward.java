package com.geniteam.roleplayinggame.model;

/**
 * The special item a job may give: its chance in percent (getChance, getDropChance), the item
 * and its icon.
 */
public class JobReward {
    private int chance;
    private long itemId;
    private String weaponName = "";
    private String iconKey = "";

    public int getChance() { return chance; }
    public void setChance(int chance) { this.chance = chance; }
    public long getItemId() { return itemId; }
    public void setItemId(long itemId) { this.itemId = itemId; }
    public String getWeaponName() { return weaponName; }
    public void setWeaponName(String weaponName) { this.weaponName = weaponName; }
    public String getIconKey() { return iconKey; }
    public void setIconKey(String iconKey) { this.iconKey = iconKey; }
    public int getDropChance() { return chance; }
}
