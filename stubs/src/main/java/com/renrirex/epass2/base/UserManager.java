/*
 * Stand-in for the E-PASS user directory (a sign-in service outside this product).
 * The users are read from epass-users.properties on the classpath, one key per field:
 * <id>.loginName, <id>.name, <id>.email, <id>.mobileTel. An id without loginName is unknown.
 */
package com.renrirex.epass2.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UserManager {
	private final Properties users = new Properties();

	UserManager() {
		try (InputStream in = UserManager.class.getResourceAsStream("/epass-users.properties")) {
			users.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public IUser getUser(long userID) throws UserNotFoundException {
		final String prefix = userID + ".";
		if (users.getProperty(prefix + "loginName") == null)
			throw new UserNotFoundException("no user with id " + userID);
		return new IUser() {
			public String getName() {
				return users.getProperty(prefix + "name");
			}

			public String getLoginName() {
				return users.getProperty(prefix + "loginName");
			}

			public String getEmail() {
				return users.getProperty(prefix + "email");
			}

			public String getMobileTel() {
				return users.getProperty(prefix + "mobileTel");
			}
		};
	}
}
