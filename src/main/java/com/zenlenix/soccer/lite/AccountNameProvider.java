/*
 * Returns the name of the first account of type com.google on the device, or an empty string when
 * there is none.
 */
package com.zenlenix.soccer.lite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountNameProvider {

	Context context;
	private String accountName;

	public AccountNameProvider(Context ctx) {
		context = ctx;
	}

	/**
	 * Any exception from the lookup also gives an empty string; the result is kept in accountName
	 * as well as returned.
	 */
	public String getAccountName() {
		try {

			final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			Account account = null;
			if (accounts.length > 0) {
				account = accounts[0];
			}

			if (account != null) {
				accountName = account.name;
			} else {
				accountName = "";
			}
		} catch (Exception e) {
			accountName = "";
		}

		return accountName;
	}

}
