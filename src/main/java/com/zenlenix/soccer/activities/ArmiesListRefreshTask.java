/*
 * Runnable that refreshes the ArmiesList labels first and then its current values, always in that
 * order.
 */
package com.zenlenix.soccer.activities;

class ArmiesListRefreshTask implements Runnable
{
	final ArmiesList list;
	
	ArmiesListRefreshTask (ArmiesList owner)
	{
		list = owner;
	}
	
	@Override
	public void run ()
	{
		list.updateLabels ();
		list.updateCurrentValues();
	}
}
