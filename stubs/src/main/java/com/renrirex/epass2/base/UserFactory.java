/*
 * Stand-in for the E-PASS user directory (a sign-in service outside this product):
 * hands out the one user manager.
 */
package com.renrirex.epass2.base;

public class UserFactory {
	private static UserManager m_instance = null;

	public static synchronized UserManager getManagerInstance() {
		if (m_instance == null)
			m_instance = new UserManager();
		return m_instance;
	}
}
