/*
 * Serves as a thin business layer over JobDAO for listing, inserting, modifying and deleting
 * scheduled jobs and for reading or changing their open flag and load fields. Each data method
 * creates a new JobDAO, forwards its arguments unchanged and returns the DAO's result, so this
 * class keeps no state between calls. getOptTypeList alone does not touch the DAO; it builds the
 * fixed list of schedule types for selection.
 */
package com.renrirex.vfj.job.jobschedule.bo;

import com.renrirex.vfj.job.jobschedule.bean.ValueLabelBean;
import com.renrirex.vfj.job.jobschedule.dao.ClassNameDupException;
import com.renrirex.vfj.job.jobschedule.dao.DefaultDeleteException;
import com.renrirex.vfj.job.jobschedule.dao.JobDAO;
import com.renrirex.vfj.job.jobschedule.form.JobForm;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class JobBo {
    private Logger logger = Logger.getLogger(JobBo.class);

    public JobBo() {
    }

    /**
     * 
     * @return ArrayList
     */
    public ArrayList getExistJob(ActionForm form) {
        JobDAO jobDao = new JobDAO();
        return jobDao.getExistJob(form);
    }

    /**
     * 
     * @return ArrayList
     */
    public ArrayList getOptTypeList() {
        // Builds six code/label pairs with values "1" to "6" in ascending order, pairing each
        // value with the same label JobBean.getOptTypeDesc gives for that optType, so the two must
        // be changed together; a new list is built on every call.
        ArrayList list = new ArrayList();
        ValueLabelBean myBean = new ValueLabelBean();
        myBean.setCodeValue("1");
        myBean.setCodeDesc("定时");
        list.add(myBean);

        myBean = new ValueLabelBean();
        myBean.setCodeValue("2");
        myBean.setCodeDesc("延时");
        list.add(myBean);

        myBean = new ValueLabelBean();
        myBean.setCodeValue("3");
        myBean.setCodeDesc("定时定周期");
        list.add(myBean);

        myBean = new ValueLabelBean();
        myBean.setCodeValue("4");
        myBean.setCodeDesc("延时定周期");
        list.add(myBean);

        myBean = new ValueLabelBean();
        myBean.setCodeValue("5");
        myBean.setCodeDesc("定比率定时定周期");
        list.add(myBean);

        myBean = new ValueLabelBean();
        myBean.setCodeValue("6");
        myBean.setCodeDesc("定比率延时定周期");
        list.add(myBean);

        return list;
    }

    /**
     * 
     * @return boolean
     * @throws ClassNameDupException
     */
    public boolean insertJob(ActionForm form) throws ClassNameDupException {
        // ClassNameDupException from the DAO is not caught here and passes straight to the caller.
        JobDAO jobDao = new JobDAO();
        return jobDao.insertJob(form);
    }

    /**
     * 
     * @return boolean
     */
    public boolean modifyJob(ActionForm form) {
        JobDAO jobDao = new JobDAO();
        return jobDao.modifyJob(form);
    }

    /**
     * 
     * @param className
     * @return boolean
     * @throws DefaultDeleteException
     */
    public boolean deleteJob(String className) throws DefaultDeleteException {
        // DefaultDeleteException from the DAO passes through uncaught to the caller.
        JobDAO jobDao = new JobDAO();
        return jobDao.deleteJob(className);
    }

    /**
     * 
     * @param className
     * @return JobForm
     */
    public JobForm getJobFormByName(String className) {
        JobDAO jobDao = new JobDAO();
        return jobDao.getJobFormByName(className);
    }

    /**
     * 
     * @param className
     * @return boolean
     */
    public boolean getOpenFlag(String className) {
        JobDAO jobDao = new JobDAO();
        return jobDao.getOpenFlag(className);
    }

    /**
     * 
     * @param className
     * @param openFlag
     */
    public void updateOpenFlag(String className, int openFlag) {
        JobDAO jobDao = new JobDAO();
        jobDao.updateOpenFlag(className, openFlag);
    }

    /**
     * 
     * @param className
     * @param openFlag
     */
    public void updateLoadField(String className, int openFlag, Date paraDate) {
        // openFlag and paraDate go to the DAO exactly as given; no check or default is applied
        // here.
        JobDAO jobDao = new JobDAO();
        jobDao.updateLoadField(className, openFlag, paraDate);
    }
}
