/*
 * Holds one mutable default interval of sixty seconds, shared by every reader.
 */
package com.zenlenix.soccer.support;

public class IntervalConfig {
	public IntervalConfig() {
		
	}
	
	public static int defaultIntervalSeconds = 60;
}
