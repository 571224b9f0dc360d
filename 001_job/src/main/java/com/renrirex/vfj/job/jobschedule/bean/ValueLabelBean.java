package com.renrirex.vfj.job.jobschedule.bean;

/**
 * One option of a select list: the code sent and the text shown.
 */
public class ValueLabelBean {
	private String codeValue = "";

	private String codeDesc = "";

	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	public String getCodeDesc() {
		return codeDesc;
	}
}
