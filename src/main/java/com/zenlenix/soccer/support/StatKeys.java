package com.zenlenix.soccer.support;

/**
 * Several constants to enable consistency in the UI keys
 *
 */
public class StatKeys {
	/**
	 * Upper-case keys. The first four equal the TrainingTypeLabels values in upper case, e.g.
	 * "Budget" gives "BUDGET".
	 */
	public static String budgetKey = "BUDGET";
	public static String playKey = "PLAY";
	public static String fitnessKey = "FITNESS";
	public static String practiceKey = "PRACTICE";
	public static String rpKey = "RP";
	public static String incomeKey = "INCOME";
	public static String fansKey = "FANS";
	public static String levelKey = "LEVEL";
	
}
