package com.geniteam.roleplayinggame.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of fighter ids carried between the fight screens (the hospitalized or the dead rivals).
 * getFighters and getIds are the same list.
 */
public class FighterList implements Serializable {
    private List<Long> ids = new ArrayList<Long>();

    public List<Long> getIds() { return ids; }
    public void setIds(List<Long> ids) { this.ids = ids; }
    public List<Long> getFighters() { return ids; }
    public void setFighters(List<Long> fighters) { this.ids = fighters; }
}
