package com.geniteam.roleplayinggame.model;

import java.util.ArrayList;

/**
 * The packs the offer dialog shows: the first stage holds the packs as its children.
 */
public class OfferCatalog {
    private ArrayList<Stage> stages = new ArrayList<Stage>();

    public ArrayList<Stage> getStages() { return stages; }
}
