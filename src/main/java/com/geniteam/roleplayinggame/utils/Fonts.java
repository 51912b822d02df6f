package com.geniteam.roleplayinggame.utils;

import android.graphics.Typeface;

/**
 * The game's two typefaces, a bold one for headings, values and buttons and a regular one for
 * labels and body text. The screens were written against several names for each; they all hold
 * one of the two faces.
 */
public class Fonts {
    private static final Typeface BOLD = Typeface.DEFAULT_BOLD;
    private static final Typeface REGULAR = Typeface.DEFAULT;

    // Bold: headings, titles, values.
    public static final Typeface bold = BOLD;
    public static final Typeface boldFont = BOLD;
    public static final Typeface boldTypeface = BOLD;
    public static final Typeface heading = BOLD;
    public static final Typeface titleFont = BOLD;
    public static final Typeface primary = BOLD;
    public static final Typeface primaryFont = BOLD;
    public static final Typeface valueFont = BOLD;
    public static final Typeface valueTypeface = BOLD;
    public static final Typeface accent = BOLD;

    // Regular: labels and body text.
    public static final Typeface regular = REGULAR;
    public static final Typeface regularFont = REGULAR;
    public static final Typeface regularTypeface = REGULAR;
    public static final Typeface defaultTypeface = REGULAR;
    public static final Typeface secondary = REGULAR;
    public static final Typeface secondaryFont = REGULAR;
    public static final Typeface labelFont = REGULAR;
    public static final Typeface labelTypeface = REGULAR;
    public static final Typeface bodyFont = REGULAR;
}
