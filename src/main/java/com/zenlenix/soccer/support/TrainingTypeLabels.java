/*
 * Title-case display labels for four training types, mutable like the other support constants.
 */
package com.zenlenix.soccer.support;

public class TrainingTypeLabels {
	public static String budgetLabel = "Budget";
	public static String playLabel = "Play";
	public static String fitnessLabel = "Fitness";
	public static String practiceLabel = "Practice";
}
