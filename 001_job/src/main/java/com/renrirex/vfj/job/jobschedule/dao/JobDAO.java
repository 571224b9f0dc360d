/*
 * Stores scheduled job definitions in t_job_jobevent and the scan cycle in t_job_scan_cyc over
 * JDBC. Each public method gets its own connection from ConnectionFactory, runs one or two
 * statements and closes everything in finally. SQL errors are logged at warn level and never
 * rethrown, so callers see an empty list, null, false or nothing at all. Reads map rows into
 * JobBean for lists or JobForm for editing, with null text turned into "". Inserts and updates
 * share commonUpdateJob, which turns form strings into typed parameters on the caller's
 * connection. Run state is kept in fOpenFlag and fLoadTime, written by updateOpenFlag and
 * updateLoadField and read by getOpenFlag and getLoadJob.
 */
package com.renrirex.vfj.job.jobschedule.dao;

import com.renrirex.ecan.common.TurnPageForm;
import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.db.dao.ConnectionFactory;
import com.renrirex.vfj.job.common.FormatTimeUtil;
import com.renrirex.vfj.job.jobschedule.bean.JobBean;
import com.renrirex.vfj.job.jobschedule.form.JobForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * 类说明：作业调度服务dao类。
 * 
 */
public class JobDAO {

	/**
	 * Shared by all methods; every SQLException ends here as a warning instead of propagating.
	 */
	private static Logger logger = Logger.getLogger(JobDAO.class);

	/**
	 * 方法说明：更新作业扫描周期。
	 * 
	 * @param scanCyc
	 *            作业扫描周期。
	 * 
	 * @return 无
	 * 
	 * @exception 无
	 * 
	 * 
	 */
	public static void setScanCyc(long scanCyc) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = ConnectionFactory.instance().getConnection();
			// The update has no where clause, so it rewrites fScanCyc on every row of the table;
			// an empty table means the call changes nothing and reports nothing.
			String sql = "update t_job_scan_cyc set fScanCyc=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, scanCyc);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			// Only logged: the caller cannot tell whether the new cycle was stored.
			logger.warn(e.toString());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
	}

	/**
	 * 方法说明：取得当前服务器已存在的作业。
	 * 
	 * @param searchForm
	 *            表格控制。
	 * 
	 * @return ArrayList 作业集合。
	 * 
	 * @exception 无
	 * 
	 * 
	 */
	public ArrayList getExistJob(ActionForm searchForm) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList list = new ArrayList();
		int resultRowsNum = 0;
		try {
			String sql = "select * from t_job_jobevent";
			conn = ConnectionFactory.instance().getConnection();
			// A scroll-insensitive cursor is needed because the method jumps with last() and
			// absolute(); a forward-only result set would not allow those calls.
			stmt = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_READ_ONLY);

			// The cast throws ClassCastException for any other form type, and that exception is
			// not caught here.
			TurnPageForm theSearchForm = (TurnPageForm) searchForm;
			JobBean jobBean = null;
			rs = stmt.executeQuery(sql);

			// Moving to the last row makes getRow() equal the total row count; on an empty result
			// last() finds no row and getRow() gives 0, so the page loop is skipped.
			rs.last();
			resultRowsNum = rs.getRow();
			theSearchForm.setTotalRecord(resultRowsNum);

			if (resultRowsNum > 0) {
				// Positions the cursor on the absolute, 1-based row number the form gives as the
				// first row of the page shown, before the form moves its current page.
				rs.absolute(theSearchForm.getFirstRecordOfShowPage());
				theSearchForm.moveCurPage();

				int curPageSize = theSearchForm.getPageSize();
				// Reads at most one page. With 25 rows, a page size of 10 and a start row of 21,
				// rows 21 to 25 are read, then next() leaves the cursor after the last row and the
				// check below ends the loop after 5 beans.
				for (int i = 0; i < curPageSize; i++) {
					if (rs.isAfterLast())
						break;
					jobBean = new JobBean();
					String className = rs.getString("fClassName");
					if (className == null) {
						className = "";
					}
					jobBean.setClassName(className);

					int openFlag = rs.getInt("fOpenFlag");
					jobBean.setOpenFlag(openFlag);

					int dotype = rs.getInt("fDoType");
					jobBean.setOptType(dotype);

					Timestamp beginTime = rs.getTimestamp("fBeginTime");
					String beginDateStr = "";
					Date begindate = null;
					// A null fBeginTime leaves the bean with a null date and an empty description
					// instead of failing in the formatter.
					if (beginTime != null) {
						begindate = new Date(beginTime.getTime());
						beginDateStr = DateUtil.getDateString(begindate,
								"yyyy-MM-dd HH:mm:ss");
					}
					jobBean.setBeginDate(begindate);
					jobBean.setBeginDateDesc(beginDateStr);

					Timestamp loadTime = rs.getTimestamp("fLoadTime");
					String loadDateStr = "";
					Date loadDate = null;
					if (loadTime != null) {
						loadDate = new Date(loadTime.getTime());
						loadDateStr = DateUtil.getDateString(loadDate,
								"yyyy-MM-dd HH:mm:ss");
					}
					jobBean.setLoadDate(loadDate);
					jobBean.setLoadDateDesc(loadDateStr);

					long delay = rs.getLong("fDelay");
					jobBean.setDelay(delay);
					// Zero or negative delays get no description, so the bean's delay text stays
					// unset.
					if (delay > 0) {
						String delaydesc = FormatTimeUtil.getFormatTimeStr(delay);
						jobBean.setDelayDesc(delaydesc);
					}

					long period = rs.getLong("fPeriod");
					jobBean.setPeriod(period);
					if (period > 0) {
						String perioddesc = FormatTimeUtil.getFormatTimeStr(period);
						jobBean.setPeriodDesc(perioddesc);
					}

					String jobdesc = rs.getString("fDesc");
					if (jobdesc == null) {
						jobdesc = "";
					}
					jobBean.setJobDesc(jobdesc);

					list.add(jobBean);
					// The cursor only advances after a bean is added; this keeps the loop aligned
					// with the page start set by absolute().
					rs.next();
				}
			}
		} catch (SQLException e) {
			logger.warn("SQL process error happen:" + e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn("SQL process error happen:" + e);
			}
		}
		return list;
	}

	/**
	 * 方法说明：取得当前作业服务中正在运行的作业。
	 * 
	 * @return ArrayList 作业集合。
	 * 
	 * @exception 无
	 * 
	 * 
	 */
	public ArrayList getLoadJob() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList list = new ArrayList();
		try {
			// Only rows whose flag is exactly 1 are loaded, while getOpenFlag treats any positive
			// flag as running.
			String sql = "select * from t_job_jobevent where fOpenFlag=1";
			conn = ConnectionFactory.instance().getConnection();
			stmt = conn.createStatement();

			JobBean jobBean = null;
			rs = stmt.executeQuery(sql);

			// Reads every matching row with no paging, and maps each one the same way as
			// getExistJob.
			while (rs.next()) {
				jobBean = new JobBean();
				String className = rs.getString("fClassName");
				if (className == null) {
					className = "";
				}
				jobBean.setClassName(className);

				int openFlag = rs.getInt("fOpenFlag");
				jobBean.setOpenFlag(openFlag);

				int dotype = rs.getInt("fDoType");
				jobBean.setOptType(dotype);

				Timestamp beginTime = rs.getTimestamp("fBeginTime");
				String beginDateStr = "";
				Date begindate = null;
				if (beginTime != null) {
					begindate = new Date(beginTime.getTime());
					beginDateStr = DateUtil.getDateString(begindate,
							"yyyy-MM-dd HH:mm:ss");
				}
				jobBean.setBeginDate(begindate);
				jobBean.setBeginDateDesc(beginDateStr);

				Timestamp loadTime = rs.getTimestamp("fLoadTime");
				String loadDateStr = "";
				Date loadDate = null;
				if (loadTime != null) {
					loadDate = new Date(loadTime.getTime());
					loadDateStr = DateUtil.getDateString(loadDate,
							"yyyy-MM-dd HH:mm:ss");
				}
				jobBean.setLoadDate(loadDate);
				jobBean.setLoadDateDesc(loadDateStr);

				long delay = rs.getLong("fDelay");
				jobBean.setDelay(delay);
				if (delay > 0) {
					String delaydesc = FormatTimeUtil.getFormatTimeStr(delay);
					jobBean.setDelayDesc(delaydesc);
				}

				long period = rs.getLong("fPeriod");
				jobBean.setPeriod(period);
				if (period > 0) {
					String perioddesc = FormatTimeUtil.getFormatTimeStr(period);
					jobBean.setPeriodDesc(perioddesc);
				}

				String jobdesc = rs.getString("fDesc");
				if (jobdesc == null) {
					jobdesc = "";
				}
				jobBean.setJobDesc(jobdesc);

				list.add(jobBean);

			}
		} catch (SQLException e) {
			logger.warn("SQL process error happen:" + e);
		} finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn("SQL process error happen:" + e);
			}
		}
		return list;
	}

	/**
	 * 方法说明：注册作业。
	 * 
	 * @param form
	 *            作业form。
	 * 
	 * @return boolean 操作成功与否标识。
	 * 
	 * @exception ClassNameDupException
	 *                作业名重复。
	 */
	public boolean insertJob(ActionForm form) throws ClassNameDupException {
		// Starts as true and is set to false only when the insert or the follow-up lookup fails.
		boolean insertOpt = true;

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String sql = "";
		String className = "";
		try {
			JobForm theform = (JobForm) form;
			className = theform.getClassName();
			conn = ConnectionFactory.instance().getConnection();
			sql = "insert into t_job_jobevent(fClassName,fDesc,fDoType,fBeginTime,fDelay,fPeriod) values(?,?,?,?,?,?)";

			// commonUpdateJob logs a failed insert and returns false, so the cause is not seen
			// here; the lookup below tells a name that already exists apart from other failures.
			if (!commonUpdateJob(theform, conn, sql, "add")) { // 插入失败时检查作业名是否重复
				insertOpt = false;
				sql = "select * from t_job_jobevent where fClassName=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, className);
				rs = pstmt.executeQuery();
				// An existing row with the same fClassName is reported by exception; if none
				// exists the method just returns false.
				if (rs.next()) {
					throw new ClassNameDupException("\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd\ufffd\ufffd\ufffd\u58e1");
				}
			}
		} catch (SQLException e) {
			logger.warn(e.toString());
			insertOpt = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return insertOpt;
	}

	/**
	 * 方法说明：删除作业。
	 * 
	 * @param className
	 *            类名称。
	 * 
	 * @return boolean 操作成功与否标识。
	 * 
	 * @exception DefaultDeleteException
	 *                作业不可删除。
	 */
	public boolean deleteJob(String className) throws DefaultDeleteException {
		boolean deleteOpt = true;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		try {
			conn = ConnectionFactory.instance().getConnection();
			// A row for this name with fCanDelete=1 stops the deletion by exception before any
			// delete runs.
			sql = "select * from t_job_jobevent where fClassName=? and fCanDelete=1";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, className);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				throw new DefaultDeleteException("\u0231\u02a1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u027e\ufffd\ufffd");
			}

			sql = "delete from t_job_jobevent where fClassName=?";
			// The first statement is closed before the variable is reused, because the finally
			// block only closes the last statement held in pstmt.
			pstmt.close();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, className);
			int count = pstmt.executeUpdate();
			// Zero affected rows means no job had this name, which is reported as false instead of
			// success.
			if (count == 0) {
				deleteOpt = false;
			}
		} catch (SQLException e) {
			logger.warn(e.toString());
			deleteOpt = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return deleteOpt;
	}

	/**
	 * 方法说明：修改作业。
	 * 
	 * @param form
	 *            作业form。
	 * 
	 * @return boolean 操作成功与否标识。
	 * 
	 * @exception 无
	 * 
	 */
	public boolean modifyJob(ActionForm form) {
		boolean modifyOpt = true;

		Connection conn = null;
		String sql = "";
		String className = "";
		try {
			JobForm theform = (JobForm) form;
			className = theform.getClassName();
			conn = ConnectionFactory.instance().getConnection();
			// The where clause matches the same name that is written to fClassName, so the row
			// keeps its name. The update also sets fOpenFlag to 0 and clears fLoadTime, so an
			// edited job goes back to the not-loaded state.
			sql = "update t_job_jobevent set fClassName=?,fDesc=?,fDoType=?,"
				    + "fBeginTime=?,fDelay=?,fPeriod=?,fOpenFlag=0,fLoadTime=? "
				    + "where fClassName=?";

			// The connection is passed in and commonUpdateJob closes only its own statement, so
			// this method must still close the connection itself.
			modifyOpt = commonUpdateJob(theform, conn, sql, "modify");
		} catch (SQLException e) {
			logger.warn(e.toString());
			modifyOpt = false;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return modifyOpt;
	}

	/**
	 * 方法说明：注册/修改作业。
	 * 
	 * @param theform
	 *            作业注册form。
	 * @param conn
	 *            连接对象。
	 * @param sql
	 *            执行sql。
	 * @param dotype
	 *            区分注册/修改作业。
	 * 
	 * @return boolean 操作成功与否标识。
	 * 
	 * @exception 无
	 * 
	 */
	private boolean commonUpdateJob(JobForm theform, Connection conn,
			String sql, String dotype) {
		// True unless executing the statement raises SQLException; an update that matches no row
		// still counts as success.
		boolean insertOpt = true;

		PreparedStatement pstmt = null;
		try {
			String className = theform.getClassName();
			String optType = theform.getOptTypeValue();
			String jobDesc = theform.getJobDesc();
			String beginDateStr = theform.getBeginDateDesc();
			String delay = theform.getDelayValue();
			String period = theform.getPeriodValue();

			int opt_int = 0;
			long delay_long = 0;
			long period_long = 0;

			// Empty strings become 0. Non-numeric text makes parseInt or parseLong throw
			// NumberFormatException, which is not a SQLException, so it reaches the caller.
			if (!optType.equals("")) {
				opt_int = Integer.parseInt(optType);
			}
			if (!delay.equals("")) {
				delay_long = Long.parseLong(delay);
			}
			if (!period.equals("")) {
				period_long = Long.parseLong(period);
			}

			pstmt = conn.prepareStatement(sql);
			// Parameters 1 to 6 follow the column order shared by the insert and update
			// statements, so both statements must keep that order.
			pstmt.setString(1, className);
			pstmt.setString(2, jobDesc);
			pstmt.setInt(3, opt_int);
			// Only operation types 1, 3 and 5 store a start date; every other type writes NULL to
			// fBeginTime.
			if (opt_int == 1 || opt_int == 3 || opt_int == 5) {
				// The text is parsed with a date-only pattern, the same one getJobFormByName uses
				// when filling the form, so a loaded form can be saved back unchanged.
				Date beginDate = DateUtil.getDate(beginDateStr, "yyyy-MM-dd");
				if (beginDate != null) {
					Timestamp sqlDate = new Timestamp(beginDate.getTime());
					pstmt.setTimestamp(4, sqlDate);
				} else {
					pstmt.setTimestamp(4, null);
				}
			} else {
				pstmt.setTimestamp(4, null);
			}
			pstmt.setLong(5, delay_long);
			pstmt.setLong(6, period_long);

			// Only the update statement has parameters 7 and 8: a NULL load time and the name used
			// in its where clause. Binding them for "add" would exceed the insert's six
			// placeholders.
			if (dotype.equals("modify")) {
				pstmt.setTimestamp(7, null);
				pstmt.setString(8, className);
			}

			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.warn(e.toString());
			insertOpt = false;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return insertOpt;
	}

	/**
	 * 方法说明：根据作业名查询作业。
	 * 
	 * @param className
	 *            作业名。
	 * 
	 * @return JobForm 作业form。
	 * 
	 * @exception 无
	 * 
	 */
	public JobForm getJobFormByName(String className) {
		JobForm jobForm = null;
		// A null name returns null at once without opening a connection.
		if (className == null) {
			return jobForm;
		}

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		String sql = "";
		try {
			conn = ConnectionFactory.instance().getConnection();
			sql = "select * from t_job_jobevent where fClassName=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, className);
			rs = pstmt.executeQuery();
			// Only the first matching row is read; if no row matches, null is returned, the same
			// as after an SQL error.
			if (rs.next()) {
				jobForm = new JobForm();
				jobForm.setClassName(className);

				Timestamp begintime = rs.getTimestamp("fBeginTime");
				String beginDateStr = "";
				if (begintime != null) {
					// Formatted as a date only, so the time of day is dropped, unlike the list
					// views, which show seconds.
					beginDateStr = DateUtil.getDateString(new Date(begintime
							.getTime()), "yyyy-MM-dd");
				}
				jobForm.setBeginDateDesc(beginDateStr);

				// Numbers are turned back into strings because the form carries the text that
				// commonUpdateJob parses again on save.
				jobForm.setDelayValue(String.valueOf(rs.getLong("fDelay")));
				jobForm.setPeriodValue(String.valueOf(rs.getLong("fPeriod")));
				jobForm.setJobDesc(rs.getString("fDesc") == null ? "" : rs
						.getString("fDesc"));
				jobForm.setOptTypeValue(String
						.valueOf(rs.getInt("fDoType")));
			}
		} catch (SQLException e) {
			logger.warn(e.toString());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return jobForm;
	}

	/**
	 * 方法说明：根据作业名取得作业运行状态。
	 * 
	 * @param className
	 *            作业名。
	 * 
	 * @return boolean 作业是否运行中。
	 * 
	 * @exception 无
	 * 
	 */
	public boolean getOpenFlag(String className) {
		boolean openflag = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		try {
			conn = ConnectionFactory.instance().getConnection();
			sql = "select fOpenFlag from t_job_jobevent where fClassName=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, className);
			rs = pstmt.executeQuery();
			// A missing row and any SQL error both give false, so the caller cannot tell them
			// apart from a stopped job.
			if (rs.next()) {
				int open_int = rs.getInt("fOpenFlag");
				// Any positive stored flag counts as running, not only 1.
				if (open_int > 0) {
					openflag = true;
				}
			}
		} catch (SQLException e) {
			logger.warn(e.toString());
			openflag = false;
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
		return openflag;
	}

	/**
	 * 方法说明：根据作业名更新作业表运行状态标识。
	 * 
	 * @param className
	 *            作业名。
	 * @param openFlag
	 *            作业运行状态标识。
	 * 
	 * @return void 无。
	 * 
	 * @exception 无
	 * 
	 */
	public void updateOpenFlag(String className, int openFlag) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "";
		try {
			conn = ConnectionFactory.instance().getConnection();

			sql = "update t_job_jobevent set fOpenFlag=? where fClassName=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, openFlag);
			pstmt.setString(2, className);
			// The number of affected rows is ignored, so an unknown name silently changes nothing.
			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.warn(e.toString());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
	}

	/**
	 * 方法说明：根据作业名更新作业表运行状态标识与加载时间。
	 * 
	 * @param className
	 *            作业名。
	 * @param openFlag
	 *            作业运行状态标识。
	 * @param paraDate
	 *            作业加载时间。
	 * 
	 * @return void 无。
	 * 
	 * @exception 无
	 * 
	 */
	public void updateLoadField(String className, int openFlag, Date paraDate) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "";
		try {
			conn = ConnectionFactory.instance().getConnection();

			sql = "update t_job_jobevent set fOpenFlag=?,fLoadTime=? where fClassName=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, openFlag);
			Timestamp loadDate = null;
			// A null date writes NULL into fLoadTime, which clears the load time while the flag is
			// still set.
			if (paraDate != null) {
				loadDate = new Timestamp(paraDate.getTime());
			}
			pstmt.setTimestamp(2, loadDate);
			pstmt.setString(3, className);
			// Writes the flag and the load time in one statement, so the two columns are changed
			// together for the named job.
			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.warn(e.toString());
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				logger.warn(e.toString());
			}
		}
	}
}
