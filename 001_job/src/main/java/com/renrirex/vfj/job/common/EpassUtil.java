/*
 * Looks up a user's display name, login name, email or mobile number from a numeric user ID string
 * through the UserFactory manager. Each method returns an empty string rather than null or an
 * exception when the ID is null or empty, is not a number, names no user, or the user has no value
 * for that attribute; failures are only logged as warnings.
 */
package com.renrirex.vfj.job.common;

import com.renrirex.epass2.base.IUser;
import com.renrirex.epass2.base.UserFactory;
import com.renrirex.epass2.base.UserNotFoundException;

import org.apache.log4j.Logger;

public class EpassUtil {
	private static Logger logger = Logger.getLogger(EpassUtil.class);

	public static String getUserNameByUserID(String userID) {
		String userName = "";
		if (userID == null)
			userID = "";
		if (userID.equals(""))
			return userName;
		try {
			// A non-numeric ID such as "12a" throws NumberFormatException here, which the outer
			// handler catches, so the result stays empty.
			long userid = Long.parseLong(userID);
			IUser user = null;
			try {
				user = UserFactory.getManagerInstance().getUser(userid);
				userName = user.getName();
			} catch (UserNotFoundException e) {
				logger.warn("" + e.toString());
			}
		} catch (Exception e) {
			logger.warn(e.toString());
		}
		// The user record may hold no name; this keeps the never-null return.
		if (userName == null)
			userName = "";
		return userName;
	}
	public static String getLoginNameByUserID(String userID) {
		String userName = "";
		if (userID == null)
			userID = "";
		if (userID.equals(""))
			return userName;
		try {
			long userid = Long.parseLong(userID);
			IUser user = null;
			try {
				user = UserFactory.getManagerInstance().getUser(userid);
				userName = user.getLoginName();
			} catch (UserNotFoundException e) {
				logger.warn("" + e.toString());
			}
		} catch (Exception e) {
			logger.warn(e.toString());
		}
		if (userName == null)
			userName = "";
		return userName;
	}

	/**
	 * Same contract as above, with a single catch covering both parse and lookup failures.
	 */
	public static String getEmailByUserID(String userid) {
		IUser user = null;
		String email = "";

		if (userid == null ||userid.equals(""))
			return email;

		try {
			long theid = Long.parseLong(userid);
			user = UserFactory.getManagerInstance().getUser(theid);
			email = user.getEmail();
		} catch (Exception e) {
			logger.warn("" + e.toString());
		}

		if (email == null)
			email = "";

		return email;
	}

	public static String getMobilePhoneByUserID(String userid) {
		IUser user = null;
		String mobilePhone = "";

		if (userid == null ||userid.equals(""))
			return mobilePhone;

		try {
			long theid = Long.parseLong(userid);
			user = UserFactory.getManagerInstance().getUser(theid);
			mobilePhone = user.getMobileTel();
		} catch (Exception e) {
			logger.warn("" + e.toString());
		}

		if (mobilePhone == null)
			mobilePhone = "";

		return mobilePhone;
	}
}
