package com.geniteam.roleplayinggame.utils;

import android.graphics.Typeface;

/**
 * The typefaces of the team screen's labels and values (the same faces as Fonts).
 */
public class GameTextStyles {
    public static final Typeface labelTypeface = Fonts.labelTypeface;
    public static final Typeface valueTypeface = Fonts.valueTypeface;
}
