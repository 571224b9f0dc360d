/*
 * Holds a job-scheduling form's inputs as plain strings on a Struts ValidatorForm: the class to
 * run, the timing type, the start time, the delay, the period and a description. Every field
 * starts as an empty string, not null, so a getter returns "" until its setter runs. Setters store
 * values as given, with no parsing or checking.
 */
package com.renrirex.vfj.job.jobschedule.form;

import org.apache.struts.validator.ValidatorForm;

public class JobForm extends ValidatorForm
{
	/**
	 * Does nothing beyond super(); defaults come from the field initializers.
	 */
	public JobForm()
	{
	}


	/** 作业执行类 **/
	private String className = "";
	
	/** 作业执行时间类型 **/
	private String optTypeValue = "";
	
	/** 作业开始执行时间 **/
	private String beginDateDesc = "";
	
	/** 作业延迟时间 **/
	private String delayValue = "";
	
	/** 作业执行周期 **/
	private String periodValue = "";
	
	/** 作业描述 **/
	private String jobDesc = "";
	
	public void setClassName(String aValue)
	{
		className = aValue;
	}


	public String getClassName()
	{
		return className;
	}


	/**
	 * Kept as text: no date format is enforced here.
	 */
	public void setBeginDateDesc(String aValue)
	{
		beginDateDesc = aValue;
	}


	public String getBeginDateDesc()
	{
		return beginDateDesc;
	}


	public void setDelayValue(String aValue)
	{
		delayValue = aValue;
	}


	public String getDelayValue()
	{
		return delayValue;
	}



	public void setPeriodValue(String aValue)
	{
		periodValue = aValue;
	}


	public String getPeriodValue()
	{
		return periodValue;
	}


	public void setOptTypeValue(String aValue)
	{
		optTypeValue = aValue;
	}


	public String getOptTypeValue()
	{
		return optTypeValue;
	}


	public void setJobDesc(String aValue)
	{
		jobDesc = aValue;
	}


	public String getJobDesc()
	{
		return jobDesc;
	}

}
