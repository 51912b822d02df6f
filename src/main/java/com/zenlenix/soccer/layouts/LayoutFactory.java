package com.zenlenix.soccer.layouts;

import com.zenlenix.soccer.support.ScreenSize;

/*
 *  This class picks the layout provider for the device's screen size and returns it.
 *  480*320 screens currently get the same implementation as all others.
 */

public class LayoutFactory {
    public static LayoutProvider instance = null;

        /**
         * Builds the provider once and keeps it for later calls. Both branches create MainLayouts,
         * so screen size does not change the result. ScreenSize is only read on the first call.
         */
        public static LayoutProvider getInstance(){
            if(instance==null){
                	if(ScreenSize.screenWidth == 480 && ScreenSize.screenHeight == 320){
                		instance = new MainLayouts();
                	}else {
                		instance = new MainLayouts();
                	}
            }
            return instance;

        }


}
