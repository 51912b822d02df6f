package com.zenlenix.soccer.support;

import java.util.regex.Pattern;

/**
 * Checks the e-mail addresses the player types (registration, options, password reminder).
 */
public class EmailValidator {
	private static final Pattern ADDRESS = Pattern.compile(
			"[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/** True for one address of the form name@domain.tld. */
	public static boolean isValid(String email) {
		return email != null && ADDRESS.matcher(email.trim()).matches();
	}
}
