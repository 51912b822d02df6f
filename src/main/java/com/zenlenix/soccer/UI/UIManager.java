package com.zenlenix.soccer.UI;

import com.zenlenix.soccer.preferences.Settings;

public class UIManager {
	/* Singleton instance of the UserInterface - Start */
	public static UserInterface ui = null;

	public static UserInterface getUserInterface() {
		if( ui == null )
		{
			// Both branches create UI480x320, so any screen size gets the 480x320 layout.
			if( Settings.ScreenSize.WIDTH == 480 && Settings.ScreenSize.HEIGHT == 320 ) {
				/* UI for 480x320 resolution */
				ui = new UI480x320();
				
			}
			else{	
			ui = new UI480x320();	}
		}		
		return ui;
	}
	/* Singleton instance of the UserInterface - End */
}
