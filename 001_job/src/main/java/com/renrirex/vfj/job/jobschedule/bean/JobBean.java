package com.renrirex.vfj.job.jobschedule.bean;

import java.util.Date;

/**
 * One job row for the list and edit screens. The type and open labels come from the int codes each
 * time their getters run.
 */
public class JobBean {
	private String className = "";

	private String optTypeDesc = "";

	private String beginDateDesc = "";

	private String loadDateDesc = "";

	/**
	 * 0 is not one of the 1-6 type codes, so a new bean shows an empty type label until a code is
	 * set.
	 */
	private int optType = 0;

	private Date beginDate = null;

	private Date loadDate = null;

	private long delay = 0L;

	private long period = 0L;

	private int openFlag = 0;

	private String delayDesc = "";

	private String periodDesc = "";

	private String openDesc = "";

	private String jobDesc = "";

	/**
	 * @param className
	 *            The className to set.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return Returns the className.
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @param beginDate
	 *            The beginDate to set.
	 */
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	/**
	 * @return Returns the beginDate.
	 */
	public Date getBeginDate() {
		return beginDate;
	}

	/**
	 * @param beginDateDesc
	 *            The beginDateDesc to set.
	 */
	public void setBeginDateDesc(String beginDateDesc) {
		this.beginDateDesc = beginDateDesc;
	}

	/**
	 * @return Returns the beginDateDesc.
	 */
	public String getBeginDateDesc() {
		return beginDateDesc;
	}

	/**
	 * @param loadDate
	 *            The loadDate to set.
	 */
	public void setLoadDate(Date loadDate) {
		this.loadDate = loadDate;
	}

	/**
	 * @return Returns the loadDate.
	 */
	public Date getLoadDate() {
		return loadDate;
	}

	/**
	 * @param loadDateDesc
	 *            The loadDateDesc to set.
	 */
	public void setLoadDateDesc(String loadDateDesc) {
		this.loadDateDesc = loadDateDesc;
	}

	/**
	 * @return Returns the loadDateDesc.
	 */
	public String getLoadDateDesc() {
		return loadDateDesc;
	}

	/**
	 * @param delayDesc
	 *            The delayDesc to set.
	 */
	public void setDelayDesc(String delayDesc) {
		this.delayDesc = delayDesc;
	}

	/**
	 * @return Returns the delayDesc.
	 */
	public String getDelayDesc() {
		return delayDesc;
	}

	/**
	 * @param periodDesc
	 *            The periodDesc to set.
	 */
	public void setPeriodDesc(String periodDesc) {
		this.periodDesc = periodDesc;
	}

	/**
	 * @return Returns the periodDesc.
	 */
	public String getPeriodDesc() {
		return periodDesc;
	}

	/**
	 * There is no setter for this label. Each call recomputes it from optType, so the field only
	 * holds the result of the last read.
	 */
	public String getOptTypeDesc() {
		// Codes 1-6 and their labels must stay in step with JobBo.getOptTypeList. Any other value
		// gives an empty string.
		switch (optType) {
		case 1:
			optTypeDesc = "定时";
			break;
		case 2:
			optTypeDesc = "延时";
			break;
		case 3:
			optTypeDesc = "定时定周期";
			break;
		case 4:
			optTypeDesc = "延时定周期";
			break;
		case 5:
			optTypeDesc = "定比率定时定周期";
			break;
		case 6:
			optTypeDesc = "定比率延时定周期";
			break;
		default:
			optTypeDesc = "";
			break;
		}

		return optTypeDesc;
	}

	/**
	 * @param openFlag
	 *            The openFlag to set.
	 */
	public void setOpenFlag(int openFlag) {
		this.openFlag = openFlag;
	}

	/**
	 * @return Returns the openFlag.
	 */
	public int getOpenFlag() {
		return openFlag;
	}

	/**
	 * @param optType
	 *            The optType to set.
	 */
	public void setOptType(int optType) {
		this.optType = optType;
	}

	/**
	 * @return Returns the optType.
	 */
	public int getOptType() {
		return optType;
	}

	/**
	 * @param delay
	 *            The delay to set.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * @return Returns the delay.
	 */
	public long getDelay() {
		return delay;
	}

	/**
	 * @param period
	 *            The period to set.
	 */
	public void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * @return Returns the period.
	 */
	public long getPeriod() {
		return period;
	}

	public String getOpenDesc() {
		// Only 1 counts as open. 0 and every other value show the second label.
		if (openFlag == 1) {
			openDesc = "是";
		} else {
			openDesc = "否";
		}
		return openDesc;
	}

	public void setJobDesc(String jobDesc) {
		this.jobDesc = jobDesc;
	}

	public String getJobDesc() {
		return jobDesc;
	}
}
