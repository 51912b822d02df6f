package com.geniteam.roleplayinggame.model;

/**
 * The kind of a property: a developed lot, a factory, or an undeveloped lot to build on.
 */
public enum PropertyType {
    DEVELOPED, FACTORIES, UNDEVELOPED
}
