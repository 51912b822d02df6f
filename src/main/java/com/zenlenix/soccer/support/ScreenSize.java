package com.zenlenix.soccer.support;

/**
 * This class handles the configuration of the device's <c>screenWidth</c> and <c>screenHeight</c> properties.
 *
 */
public class ScreenSize {
	/**
	 * These defaults apply until getScreenLayoutParams reads the display. cellWidth and cellHeight
	 * use them before that.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 320;
}
