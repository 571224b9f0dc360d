package com.renrirex.vfj.job.db;

import com.renrirex.vfj.common.tool.SQLUtil;
import com.renrirex.vfj.db.dao.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The log of job runs, t_job_joblog.
 */
public class JobLogDB {
	/**
	 * Stores one run. The times are yyyy-MM-dd HH:mm:ss; an empty one is stored as NULL.
	 */
	public static void insertJobLog(String className, String beginTime, String endTime,
			int errCode, String errMsg) throws SQLException {
		Connection conn = ConnectionFactory.instance().getConnection();
		try {
			PreparedStatement pstmt = conn.prepareStatement("insert into t_job_joblog"
					+ "(fClassName,fBeginTime,fEndTime,fErrCode,fErrMsg) values(?,?,?,?,?)");
			pstmt.setString(1, className);
			pstmt.setTimestamp(2, SQLUtil.getTimestamp(beginTime, "yyyy-MM-dd HH:mm:ss"));
			pstmt.setTimestamp(3, SQLUtil.getTimestamp(endTime, "yyyy-MM-dd HH:mm:ss"));
			pstmt.setInt(4, errCode);
			pstmt.setString(5, errMsg);
			pstmt.executeUpdate();
		} finally {
			conn.close();
		}
	}
}
