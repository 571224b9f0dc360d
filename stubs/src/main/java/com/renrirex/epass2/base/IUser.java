/*
 * Stand-in for the E-PASS user directory (a sign-in service outside this product):
 * a user as the message service reads it.
 */
package com.renrirex.epass2.base;

public interface IUser {
	String getName();

	String getLoginName();

	String getEmail();

	String getMobileTel();
}
