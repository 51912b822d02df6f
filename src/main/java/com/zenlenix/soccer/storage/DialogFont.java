package com.zenlenix.soccer.storage;

/**
 * The typeface a custom dialog draws its texts with. The dialogs only hold a reference (null
 * until set), so the class carries no members of its own.
 */
public class DialogFont {
}
