package com.renrirex.vfj.job.db;

import com.renrirex.vfj.db.dao.ConnectionFactory;
import com.renrirex.vfj.job.common.GlobalStringPara;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JobParaDB {
	/**
	 * @return the scan cycle in t_job_scan_cyc, which JobDAO.setScanCyc writes, or the default
	 *         when the table is empty
	 */
	public static long getScanCyc() throws SQLException {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("select fScanCyc from t_job_scan_cyc");
			return rs.next() ? rs.getLong(1) : GlobalStringPara.DBscanCyc;
		} finally {
			conn.close();
		}
	}
}
