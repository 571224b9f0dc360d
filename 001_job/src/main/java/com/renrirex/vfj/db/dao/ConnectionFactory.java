/*
 * Reads db.properties once, when the first call to instance() creates the single factory, and
 * loads the driver class named there. After that, getConnection opens a new DriverManager
 * connection on each call, and the caller must close it. A read error or an unknown driver class
 * reaches the caller of instance() as an IllegalStateException.
 */
package com.renrirex.vfj.db.dao;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens JDBC connections with the driver, url, user and password of db.properties on the
 * classpath.
 */
public class ConnectionFactory {
	private static ConnectionFactory m_instance = null;

	private Properties settings = new Properties();

	private ConnectionFactory() {
		try (InputStream in = ConnectionFactory.class.getResourceAsStream("/db.properties")) {
			settings.load(in);
			Class.forName(settings.getProperty("driver"));
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("db.properties: " + e, e);
		}
	}

	/**
	 * Synchronized so that threads making their first call at the same time build only one factory
	 * and read the file only once.
	 */
	public static synchronized ConnectionFactory instance() {
		if (m_instance == null)
			m_instance = new ConnectionFactory();
		return m_instance;
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(settings.getProperty("url"),
				settings.getProperty("user"), settings.getProperty("password"));
	}
}
