/*
 * Stand-in for the maker's licence library, which is not to be had: it accepts no activation
 * code, so PatioTunes stays in trial. encodeString only encodes the product key (as hex) for
 * the activation dialog.
 */
package com.obvelor.permit;

import java.nio.charset.StandardCharsets;

public class Permit {
	private static final Permit instance = new Permit();

	public static Permit getInstance() {
		return instance;
	}

	/** Always refuses. */
	public boolean isValid(String itemNumber, String email, String activationCode) {
		return false;
	}

	public static String encodeString(String value) {
		StringBuffer sb = new StringBuffer();
		for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
