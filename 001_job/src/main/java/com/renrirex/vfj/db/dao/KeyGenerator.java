package com.renrirex.vfj.db.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Named counters kept in t_job_keygen. Each key is counted up in its own transaction, so no value
 * is handed out twice.
 */
public class KeyGenerator {
	private static KeyGenerator m_instance = new KeyGenerator();

	public static KeyGenerator getInstance() {
		return m_instance;
	}

	/**
	 * @return the next value of the named counter, 1 for a new name
	 */
	public synchronized int getNextKey(String name) throws SQLException {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			conn.setAutoCommit(false);
			PreparedStatement pstmt = conn.prepareStatement("update t_job_keygen set fValue=fValue+1 where fName=?");
			pstmt.setString(1, name);
			if (pstmt.executeUpdate() == 0) {
				pstmt = conn.prepareStatement("insert into t_job_keygen(fName,fValue) values(?,1)");
				pstmt.setString(1, name);
				pstmt.executeUpdate();
			}
			pstmt = conn.prepareStatement("select fValue from t_job_keygen where fName=?");
			pstmt.setString(1, name);
			ResultSet rs = pstmt.executeQuery();
			rs.next();
			int key = rs.getInt(1);
			conn.commit();
			return key;
		} finally {
			conn.close();
		}
	}
}
