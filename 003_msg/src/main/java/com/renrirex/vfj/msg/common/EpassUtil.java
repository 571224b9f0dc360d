/*
 * Looks up one attribute of a user (display name, login name, email or mobile number) from a user
 * ID given as a decimal string, through the manager returned by UserFactory. Each method returns
 * an empty string instead of null when the ID is null or blank, when Long.parseLong rejects it,
 * when the user cannot be found, or when the attribute itself is null. Lookup failures are logged
 * as warnings rather than thrown.
 */
package com.renrirex.vfj.msg.common;

import com.renrirex.epass2.base.IUser;
import com.renrirex.epass2.base.UserFactory;
import com.renrirex.epass2.base.UserNotFoundException;

import org.apache.log4j.Logger;

/**
 * 获得E-PASS相关人员用户属性
 */
public class EpassUtil {
	private static Logger logger = Logger.getLogger(EpassUtil.class);

	/**
	 * 根据用户编号获得用户姓名
	 */
	public static String getUserNameByUserID(String userID) {
		String userName = "";
		if (userID == null) {
			// Null is folded into the blank case, so the single equals check below covers both.
			userID = "";
		}

		if (userID.equals("")) {
			return userName;
		} else {
			try {
				// An ID such as "12a" or " 12" throws NumberFormatException here; the outer catch
				// logs it and the method returns "".
				long userid = Long.parseLong(userID);
				IUser user = null;
				try {
					user = UserFactory.getManagerInstance().getUser(userid);
					userName = user.getName();

				} catch (UserNotFoundException e) {
					logger.warn("\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd" + e.toString());
				}

			} catch (Exception e) {
				logger.warn(e.toString());
			}
			// A found user whose name is null still yields an empty string, so callers can call
			// equals on the result directly.
			if (userName == null) {
				userName = "";
			}
			return userName;
		}

	}

	/**
	 * 根据用户编号获得用户登录名
	 */
	public static String getLoginNameByUserID(String userID) {
		String userName = "";
		if (userID == null) {
			userID = "";
		}

		if (userID.equals("")) {
			return userName;
		} else {
			try {
				long userid = Long.parseLong(userID);
				IUser user = null;
				try {
					user = UserFactory.getManagerInstance().getUser(userid);
					// This takes the same path as getUserNameByUserID but reads the login name,
					// with the same empty-string results on every failure.
					userName = user.getLoginName();

				} catch (UserNotFoundException e) {
					logger.warn("\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd" + e.toString());
				}

			} catch (Exception e) {
				logger.warn(e.toString());
			}
			if (userName == null) {
				userName = "";
			}
			return userName;

		}

	}

	/**
	 * 根据用户ID获得对应的email
	 * 
	 * @param userid
	 * @return
	 */
	public static String getEmailByUserID(String userid) {
		IUser user = null;
		String email = "";
		if (userid == null || userid.equals("")) {
			return email;
		}
		try {
			// A non-numeric id is logged like an unknown one, and the email comes back empty.
			long theid = Long.parseLong(userid);
			user = UserFactory.getManagerInstance().getUser(theid);
			email = user.getEmail();
		} catch (Exception e) {
			logger.warn("\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd" + e.toString());
		}
		if (email == null) {
			email = "";
		}
		return email;
	}

	/**
	 * 根据用户ID获得对应的移动电话号码
	 * 
	 * @param userid
	 * @return
	 */
	public static String getMobilePhoneByUserID(String userid) {
		IUser user = null;
		String mobilePhone = "";
		if (userid == null || userid.equals("")) {
			return mobilePhone;
		}
		try {
			// As in getEmailByUserID, a non-numeric id gives an empty string.
			long theid = Long.parseLong(userid);
			user = UserFactory.getManagerInstance().getUser(theid);
			mobilePhone = user.getMobileTel();
		} catch (Exception e) {
			logger.warn("\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd" + e.toString());
		}
		if (mobilePhone == null) {
			mobilePhone = "";
		}
		return mobilePhone;
	}
}
