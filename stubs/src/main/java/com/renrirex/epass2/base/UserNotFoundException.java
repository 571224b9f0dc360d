/*
 * Stand-in for the E-PASS user directory (a sign-in service outside this product):
 * thrown for an id that names no user.
 */
package com.renrirex.epass2.base;

public class UserNotFoundException extends Exception {
	public UserNotFoundException(String msg) {
		super(msg);
	}
}
