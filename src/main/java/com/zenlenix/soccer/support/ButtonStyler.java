package com.zenlenix.soccer.support;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;

import com.geniteam.roleplayinggame.utils.Fonts;

/**
 * Gives the screens' action buttons the game's look: bold text with a dark shadow, in yellow or
 * in the given color.
 */
public class ButtonStyler {
	private static final int TEXT_COLOR = Color.rgb(255, 204, 0);

	public static void applyStyle(Button button) {
		applyStyleWithColor(button, TEXT_COLOR);
	}

	public static void applyStyleWithColor(Button button, int color) {
		button.setTypeface(Fonts.bold, Typeface.BOLD);
		button.setTextColor(color);
		button.setShadowLayer(1.5f, 1f, 1f, Color.BLACK);
	}
}
