/*
 * createCipher returns an empty string on every call and uses no state.
 */
package com.solvodor.iwap.security;

public class SessionCipher {

	public String createCipher () {
		return "";
	}
}
