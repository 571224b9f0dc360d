package com.renrirex.vfj.db.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/** SQL for the tests, on the database of ConnectionFactory. */
public class Db {
	public static void update(String sql) throws SQLException {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			conn.createStatement().executeUpdate(sql);
		} finally {
			conn.close();
		}
	}

	/** @return the first column of the first row, or null when there is no row */
	public static String query(String sql) throws SQLException {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			conn.close();
		}
	}
}
