package com.geniteam.roleplayinggame.model;

import java.util.List;

/**
 * One row of the item list: the items shown side by side.
 */
public class ItemRow {
    private List<Item2> items;

    public List<Item2> getItems() { return items; }
    public void setItems(List<Item2> items) { this.items = items; }
}
