/*
 * Stand-in for the in-site message board of another system: each word it receives is
 * recorded in its log.
 */
package com.renrirex.ecan.sm.message.leavewords.dao;

import com.renrirex.ecan.sm.message.leavewords.bean.MessageBean;

import org.apache.log4j.Logger;

public class update_DAO {
	private static Logger logger = Logger.getLogger(update_DAO.class);

	public void addWords(MessageBean word) {
		logger.info("leaving " + word);
	}
}
