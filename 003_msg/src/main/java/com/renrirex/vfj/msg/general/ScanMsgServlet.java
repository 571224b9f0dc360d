package com.renrirex.vfj.msg.general;

import com.renrirex.vfj.msg.common.GlobalStringPara;
import com.renrirex.vfj.msg.scan.ScanClock;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class ScanMsgServlet extends HttpServlet {

	/** Logger for this class */
	protected static Logger logger = Logger.getLogger(ScanMsgServlet.class
			.getName());

	private final long SCANMILLISECOND = GlobalStringPara.DBscanCyc;

	private ScanClock scanClock = null;

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		if (scanClock != null)
			scanClock.stop();
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occure
	 */
	public void init() throws ServletException {
		long scanCyc = SCANMILLISECOND;
		try {
			scanClock = new ScanClock(scanCyc);
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
