/*
 * Stores and reads reminder records for message events in t_job_message_event, and reads per-user
 * reminder settings from t_job_message_psconfig. Every public method takes its own connection from
 * ConnectionFactory and closes it in a finally block; SQLExceptions are logged rather than thrown,
 * so on failure callers get an empty map or list, zero, or false. Each row carries two reminders,
 * and each reminder has a remind time, a start flag and a complete flag. scanMessageEvent uses
 * listMessageEvent and isInNextCycle to pick rows due within the scan period, and checks a
 * caller's pool keyed "eventID,toUserID". delOutDateMessage and listTimeOutMessage return keys in
 * that same shape, so the caller can drop matching pool entries.
 */
package com.renrirex.vfj.msg.db;

import com.renrirex.vfj.common.tool.DateUtil;
import com.renrirex.vfj.common.tool.SQLUtil;
import com.renrirex.vfj.db.dao.ConnectionFactory;
import com.renrirex.vfj.msg.common.FormatTimeUtil;
import com.renrirex.vfj.msg.common.GlobalStringPara;
import com.renrirex.vfj.msg.event.MessageEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Instances hold no fields, so any instance can be used from any caller; the only shared state is
 * the static logger and scanCyc.
 */
public class MessageDB {
  private static Logger logger = Logger.getLogger(MessageDB.class);
  /**
   * Copied once when the class loads, so later changes to GlobalStringPara.DBscanCyc are not seen
   * here. isInNextCycle compares it with millisecond differences, so it is treated as
   * milliseconds.
   */
  private static long scanCyc=GlobalStringPara.DBscanCyc;

  public MessageDB() {
  }

  /**
   * Only the first matching row is read. When there is no row, or the query fails, the map comes
   * back empty, so callers must be ready for missing keys rather than defaults.
   */
  public HashMap getMessageConfig(String userid, String modelID) {
    HashMap map = new HashMap();
    String recPattern = "";
    String alertPattern = "";
    boolean alertFlag = false;
    long remindTime1 = 0;
    long remindTime2 = 0;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select fRecPattern,fAlertPattern,fAlertFlag,fRemindTime1,fRemindTime2 from t_job_message_psconfig where fUserID=? and fModelID=?";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, userid);
      pstmt.setString(2, modelID);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        recPattern = rs.getString("fRecPattern");
        // Null pattern columns become "", so the map never holds null under RecPattern or
        // AlertPattern.
        if (recPattern == null) {
          recPattern = "";
        }
        alertPattern = rs.getString("fAlertPattern");
        if (alertPattern == null) {
          alertPattern = "";
        }
        // JDBC getLong returns 0 for SQL NULL, so an unset remind time reads as 0, not -1.
        remindTime1 = rs.getLong("fRemindTime1");
        remindTime2 = rs.getLong("fRemindTime2");
        int flag = rs.getInt("fAlertFlag");
        // Only the exact value 1 enables alerts; 0, NULL (read as 0) or any other number leaves
        // AlertFlag false.
        if (flag == 1) {
          alertFlag = true;
        }
        map.put("RecPattern", recPattern);
        map.put("AlertPattern", alertPattern);
        map.put("AlertFlag", alertFlag);
        map.put("RemindTime1", new Long(remindTime1));
        map.put("RemindTime2", new Long(remindTime2));
      }
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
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
      }
      catch (SQLException e1) {
        logger.warn(e1.toString());
      }
    }
    return map;
  }

  /**
   * Runs the caller's SQL text as one update in its own transaction. It returns the affected row
   * count, which stays 0 if the update throws.
   */
  public int setMessageEvent(String sql) {
    Connection conn = null;
    Statement stmt = null;
    int count = 0;
    try {
      conn = ConnectionFactory.instance().getConnection();
      // With autocommit off, the update only becomes durable through the commit below.
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      count = stmt.executeUpdate(sql);
      conn.commit();
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
      catch (SQLException e1) {
        logger.warn(e1.toString());
      }
    }
    return count;
  }

  /**
   * Acts only when the event's first remind time is -1; any other value returns before a
   * connection is opened. The update matches on fEventID alone, so every recipient row of that
   * event gets fRemCompleteFlag1=1.
   */
  public void setCompleteFlag(MessageEvent messageEvent) {
    Connection conn = null;
    PreparedStatement stmt = null;
    String sql = "";
    boolean hasEventID = false;
    if (messageEvent.getRemindTime1() == -1) {
      sql =
          "update t_job_message_event set fRemCompleteFlag1=1 where fEventID=?";
      hasEventID = true;
    }
    if (!hasEventID) {
      return;
    }
    try {
      conn = ConnectionFactory.instance().getConnection();
      conn.setAutoCommit(false);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, messageEvent.getEventID());
      stmt.executeUpdate();
      conn.commit();
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
      catch (SQLException e1) {
        logger.warn(e1.toString());
      }
    }

  }

  /**
   * 判断提醒任务是否已完成：已开始的提醒其提醒时间均已过去，
   * 或两个提醒时间都未设置（均小于0）
   * @param conn Connection
   * @param eventID String
   * @param toUserID String
   * @return boolean
   */
  private boolean isCompleteJob(Connection conn, String eventID,
                                String toUserID) {
    boolean completeFlag = false;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select fDeadline,fRemindTime1,fRemindTime2,fRemStartFlag1,fRemStartFlag2 from t_job_message_event where fEventID=? and fToUserID=?";
      // Uses the caller's connection and closes only its own statement and result set, because
      // delOutDateMessage keeps using that connection afterwards.
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, eventID);
      pstmt.setString(2, toUserID);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        long remind1 = rs.getLong("fRemindTime1");
        long remind2 = rs.getLong("fRemindTime2");
        int start1 = rs.getInt("fRemStartFlag1");
        int start2 = rs.getInt("fRemStartFlag2");
        // If neither reminder has started, the job is never complete, and the deadline is not read
        // at all.
        if (start1 == 0 && start2 == 0) {
          return false;
        }
        Timestamp timestamp = rs.getTimestamp("fDeadline");
        Date deadline = new Date(timestamp.getTime());
        long l_deadLine = timestamp.getTime();
        long l_currDate = System.currentTimeMillis();
        // Remind time 1 is a lead in seconds before the deadline; for example, a deadline of
        // 10:00:00 with remind1=600 gives a first reminder at 09:50:00.
        long remindAt1 = l_deadLine - remind1 * 1000;
        long maxvalue = remindAt1;
        // The second reminder time comes from FormatTimeUtil.getYesDateTime rather than a fixed
        // offset, so the two reminders are measured differently.
        long remindAt2 = FormatTimeUtil.getYesDateTime(deadline, remind2).getTime();
        // maxvalue is the later of the two reminder instants, and it is used only when both
        // reminders are set.
        if (remindAt1 < remindAt2) {
          maxvalue = remindAt2;
        }
        //如果超过了最近的一次提醒时间，即认为提醒完成，job自动结束
        if (remind1 >= 0 && remind2 >= 0) {
          if (start1 == 1 && start2 == 1) {
            if (maxvalue < l_currDate) {
              return true;
            }
          } else {
            return false;
          }
        }
        else if (remind1 >= 0 && remind2 < 0) {
          if (start1 == 1) {
            if (remindAt1 < l_currDate) {
              return true;
            }
          } else {
            return false;
          }
        }
        else if (remind1 < 0 && remind2 >= 0) {
          if (start2 == 1) {
            if (remindAt2 < l_currDate) {
              return true;
            }
          } else {
            return false;
          }
        }
        else if (remind1 < 0 && remind2 < 0) {
          return true;
        }
      }
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
      }
      catch (SQLException e1) {
        logger.warn(e1.toString());
      }
    }
    // Reached when a started reminder's time is still ahead, when no row matched, or on an SQL
    // error; all of these report not complete.
    return completeFlag;
  }

  /**
   * 返回数据库中满足扫描周期的提醒消息记录，以及已开始提醒但未完成且不在pool中的记录
   * @param pool Map
   * @return List
   */
  public List scanMessageEvent(Map pool) {
    // The result can hold the same event more than once, for example as a tag "1" entry and a tag
    // "2" entry. The caller receives one entry per matching reminder.
    List list = new ArrayList();
    HashMap map = null;
    String condition = "";
    try {
      // Passes 1 and 2 take reminders not yet started and keep them only if they fall due within
      // the next scan period.
      condition = "where fRemStartFlag1='0'";
      List scanlist = listMessageEvent(condition, "1");
      for(int i=0;i<scanlist.size();i++){
        map = (HashMap) scanlist.get(i);
        MessageEvent messageEvent=(MessageEvent)map.get("MessageEvent");
        if(isInNextCycle(messageEvent)){
          list.add(map);
        }
      }
      condition = "where fRemStartFlag2='0'";
      scanlist = listMessageEvent(condition, "2");
      for(int i=0;i<scanlist.size();i++){
        map = (HashMap) scanlist.get(i);
        MessageEvent messageEvent=(MessageEvent)map.get("MessageEvent");
        if(isInNextCycle(messageEvent)){
          list.add(map);
        }
      }
      String key="";
      // Passes 3 and 4 recover reminders that started but never completed and are absent from the
      // caller's pool, such as those lost from memory. Their due time is not checked.
      condition = " where fRemStartFlag1='1' and fRemCompleteFlag1<>1";
      scanlist = listMessageEvent(condition, "1");
      for(int i=0;i<scanlist.size();i++){
        map = (HashMap) scanlist.get(i);
        key=map.get("PoolKey").toString();
        // The pool key is "eventID,toUserID" for both tags, so any pool entry for that pair hides
        // both reminders of the row.
        if (pool.get(key) == null) {
          list.add(map);
        }
      }

      condition = " where fRemStartFlag2='1' and fRemCompleteFlag2<>1";
      scanlist = listMessageEvent(condition, "2");
      for(int i=0;i<scanlist.size();i++){
        map = (HashMap) scanlist.get(i);
        key=map.get("PoolKey").toString();
        if (pool.get(key) == null) {
          list.add(map);
        }
      }
    }     catch (Exception e) {
      logger.error(e.toString());
    }
     return list;
   }

  /**
   * Filters row maps shaped like those from listMessageEvent. The same map objects go into the
   * result without being copied, so changes made through either list show in both.
   */
  public List scanCycleList(List list){
    List cycleList=new ArrayList();
    HashMap map = new HashMap();
     try {
       for(int i=0;i<list.size();i++){
         map=(HashMap)list.get(i);
         MessageEvent messageEvent=(MessageEvent)map.get("MessageEvent");
         if(isInNextCycle(messageEvent)){
          map.put("MessageEvent", messageEvent);
          cycleList.add(map);
         }
       }
     } catch (Exception e) {
       logger.error("[MessageDB] scanCycleList error:"+e.toString());
     }
     return cycleList;
   }

  /**
   * 判断某个消息提醒是否在下一个扫描周期内
   * @param messageEvent MessageEvent
   * @return boolean
   */
  public boolean isInNextCycle(MessageEvent messageEvent) {
    boolean isInNext =false;
    try {
      long remindTime1 = messageEvent.getRemindTime1();
      long remindTime2 = messageEvent.getRemindTime2();
      Date deadline = messageEvent.getDeadline();
      // leftms is milliseconds left until the deadline, and it is negative once the deadline has
      // passed.
      long leftms = deadline.getTime() - System.currentTimeMillis();
      //相对扫描周期，误差以内的认为是下一个周期内
      Date remindDate1 = new Date(deadline.getTime() - remindTime1 * 1000); //1
      Date remindDate2 = FormatTimeUtil.getYesDateTime(deadline, remindTime2); //2
      Date currDate = new Date();

      String remTag = messageEvent.getRemTag();
      long remindTime = 0;
      // A remTag other than "1" or "2" yields false. A null remTag throws NullPointerException,
      // which the catch below logs before returning false.
      if (remTag.equals("1")) {
        // remindTime is the lead before the deadline in milliseconds, so leftms-remindTime is the
        // time until the reminder. For example, with 3,600,000 ms left and remindTime1=1800, the
        // reminder is 1,800,000 ms away, and it counts as next cycle when scanCyc is at least
        // that.
        remindTime=deadline.getTime()-remindDate1.getTime();
        // A reminder whose time has already passed is excluded here; scanMessageEvent finds such
        // rows only through its started-but-incomplete passes.
        if (remindDate1.compareTo(currDate) >= 0) {
          if(leftms-remindTime<=scanCyc ){
            isInNext = true;
          }
        }

      }
      else if (remTag.equals("2")) {
        remindTime=deadline.getTime()-remindDate2.getTime();
        if (remindDate2.compareTo(currDate) >= 0) {
          if(leftms-remindTime<=scanCyc ){
            isInNext = true;
          }
        }
      }
    }
    catch (Exception e) {
     logger.error("[MessageDB] isInNextCycle error:"+e.toString());
    }

    return isInNext;
  }

  /**
   * 返回数据库中全部的提醒消息记录
   * @return ArrayList
   */
  public ArrayList scanMessageEvent_old() {
    ArrayList list = new ArrayList();
    HashMap map = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    MessageEvent theEvent = null;
    try {
      conn = ConnectionFactory.instance().getConnection();
      stmt = conn.createStatement();
      String sql = "select * from t_job_message_event ";
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        String eventid = rs.getString("fEventID");
        String modelid = rs.getString("fModelID");
        String touserid = rs.getString("fToUserID");
        String fromuserid = rs.getString("fFromUserID");
        String subject = rs.getString("fSubject");
        String content = rs.getString("fContent");
        String alertpattern = rs.getString("fAlertPattern");
        Timestamp timestamp = rs.getTimestamp("fDeadline");
        Date deadline = new Date(timestamp.getTime());
        long remindTime1 = rs.getLong("fRemindTime1");
        long remindTime2 = rs.getLong("fRemindTime2");
        int startFlag1 = rs.getInt("fRemStartFlag1");
        int startFlag2 = rs.getInt("fRemStartFlag2");
        // This "eventID,toUserID" string is the pool key that the scanning and deletion methods
        // return.
        String key = eventid + "," + touserid;
        theEvent = new MessageEvent();
        theEvent.setContent(content);
        theEvent.setDeadline(deadline);
        theEvent.setFromUserID(fromuserid);
        theEvent.setModelID(modelid);
        theEvent.setRealtimeFlag(false);
        theEvent.setSubject(subject);
        // Every loaded event is marked alert-enabled and non-realtime, whatever the row's
        // fAlertFlag holds.
        theEvent.setAlertFlag(true);
        theEvent.setEventID(eventid);
        theEvent.setAlertPattern(alertpattern);
        theEvent.setRemindTime1(remindTime1);
        theEvent.setRemindTime2(remindTime2);
        theEvent.setStartFlag1(startFlag1);
        theEvent.setStartFlag2(startFlag2);
        map = new HashMap();
        map.put("MessageEvent", theEvent);
        map.put("PoolKey", key);
        map.put("ToUserID", touserid);
        list.add(map);
      }
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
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
      }
      catch (SQLException e1) {
        logger.warn(e1.toString());
      }
    }
    return list;
  }

  /**
   * 将fDeadline过时的消息记录从数据库中清除，并将这些记录的primary key返回
   * -并删除提醒任务已经完成的记录
   * @return ArrayList
   */
  public ArrayList delOutDateMessage() {
    ArrayList list = new ArrayList();
    Connection conn = null;
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      // One timestamp serves both the select and the delete, so the returned keys match exactly
      // the rows removed by the same cutoff.
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      String sql =
          "select fEventID,fToUserID from t_job_message_event where fDeadline < ?";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setTimestamp(1, timestamp);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String eventid = rs.getString(1);
        String touserid = rs.getString(2);
        String key = eventid + "," + touserid;
        list.add(key);
      }
      sql = "delete from  t_job_message_event where fDeadline < ?";
      // The first result set and statement are closed before pstmt is reassigned, so they do not
      // stay open on the shared connection.
      rs.close();
      pstmt.close();
      pstmt = conn.prepareStatement(sql);
      pstmt.setTimestamp(1, timestamp);
      pstmt.executeUpdate();
      pstmt.clearParameters();

      // The per-row delete is prepared once and then filled for each completed job through
      // addBatch below.
      sql =
          "delete from t_job_message_event where fEventID=? and fToUserID=?";
      pstmt.close();
      pstmt = conn.prepareStatement(sql);
      sql =
          "select fEventID,fToUserID from t_job_message_event where fRemStartFlag1=1 or fRemStartFlag2=1";
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // expired marks where deadline-expired keys end and completed-job keys begin, which lets the
      // catch below drop only the completed-job keys.
      int expired = list.size();
      while (rs.next()) {
        String eventid = rs.getString(1);
        String touserid = rs.getString(2);
        String key = eventid + "," + touserid;
        // isCompleteJob runs its own query on the same connection while this result set is still
        // open.
        if (isCompleteJob(conn, eventid, touserid)) { //提醒任务已经完成
          list.add(key);
          pstmt.setString(1, eventid);
          pstmt.setString(2, touserid);
          pstmt.addBatch();
        }
      }
      try {
        pstmt.executeBatch();
      }
      catch (SQLException e) {
        // The completed rows stay, so their keys are not returned.
        list.subList(expired, list.size()).clear();
        logger.warn(e.toString());
      }
    }
    catch (SQLException e1) {
      logger.warn(e1.toString());
    }
    finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
      catch (SQLException e) {
        logger.warn(e.toString());
      }
    }
    return list;
  }

  /**
   * 将fDeadline过时的消息记录从数据库中清除
   * -并删除两个提醒时间都已经完成提醒的记录
   */
  public void delTimeOutMessage() {

    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      // Complete flags are compared as the string '1' here, while setCompleteFlag writes the
      // number 1.
      String sql =
          "delete from t_job_message_event where fDeadline < ? or (fRemCompleteFlag1='1' and fRemCompleteFlag2='1') ";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setTimestamp(1, timestamp);
      pstmt.executeUpdate();
    }
    catch (SQLException e1) {
      logger.warn(e1.toString());
    }
    finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
      catch (SQLException e) {
        logger.error("[MessageDB] delTimeOutMessage error:"+e.toString());
      }
    }
   }

  /**
   * 返回fDeadline过时的消息记录以及两个提醒时间都已经完成提醒的记录的primary key
   * @return List
   */
  public List listTimeOutMessage() {
    // Returns "eventID,toUserID" keys for rows past their deadline or with both reminders
    // complete, leaving the rows in place.
    List list = new ArrayList();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      String sql =
          "select fEventID,fToUserID from t_job_message_event where fDeadline < ? or (fRemCompleteFlag1='1' and fRemCompleteFlag2='1')";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setTimestamp(1, timestamp);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String eventid = rs.getString(1);
        String touserid = rs.getString(2);
        String key = eventid + "," + touserid;
        list.add(key);
      }
    }
    catch (SQLException e1) {
      logger.error("[MessageDB] listTimeOutMessage error:"+e1.toString());
    }
    finally {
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
      }
      catch (SQLException e) {
        logger.warn(e.toString());
      }
    }
    return list;
  }

  /**
   * 返回库里满足条件的记录
   * @param condition String
   * @param remTag String
   * @return List
   */
  public List listMessageEvent(String condition, String remTag) {
    ArrayList list = new ArrayList();
    HashMap map = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    MessageEvent theEvent = null;
    try {
      conn = ConnectionFactory.instance().getConnection();
      stmt = conn.createStatement();
      String sql = "select * from t_job_message_event " + condition;
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        String eventid = rs.getString("fEventID");
        String modelid = rs.getString("fModelID");
        String touserid = rs.getString("fToUserID");
        String fromuserid = rs.getString("fFromUserID");
        String subject = rs.getString("fSubject");
        String content = rs.getString("fContent");
        String alertpattern = rs.getString("fAlertPattern");
        Timestamp timestamp = rs.getTimestamp("fDeadline");
        Date deadline = new Date(timestamp.getTime());
        long remindTime1 = rs.getLong("fRemindTime1");
        long remindTime2 = rs.getLong("fRemindTime2");
        int startFlag1 = rs.getInt("fRemStartFlag1");
        int startFlag2 = rs.getInt("fRemStartFlag2");
        // Pool key shared with scanMessageEvent and the deletion methods; two rows with the same
        // event and recipient give equal keys.
        String key = eventid + "," + touserid;
        theEvent = new MessageEvent();
        theEvent.setContent(content);
        theEvent.setDeadline(deadline);
        theEvent.setFromUserID(fromuserid);
        theEvent.setModelID(modelid);
        theEvent.setRealtimeFlag(false);
        theEvent.setSubject(subject);
        theEvent.setAlertFlag(true);
        theEvent.setEventID(eventid);
        theEvent.setAlertPattern(alertpattern);
        theEvent.setRemindTime1(remindTime1);
        theEvent.setRemindTime2(remindTime2);
        theEvent.setStartFlag1(startFlag1);
        theEvent.setStartFlag2(startFlag2);
        theEvent.setRemTag(remTag);
        map = new HashMap();
        map.put("MessageEvent", theEvent);
        map.put("PoolKey", key);
        map.put("ToUserID", touserid);
        list.add(map);
      }
    }
    catch (SQLException e1) {
      logger.error("[MessageDB] listMessageEvent error:"+e1.toString());
    }
    finally {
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
      }
      catch (SQLException e) {
        logger.warn(e.toString());
      }
    }
    return list;
  }

  /**
   * True as soon as one row exists for the event and recipient pair. No row or a failed query
   * gives false.
   */
  public boolean isExistRecord(String eventID, String toUserID) {
    boolean exist = false;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select * from t_job_message_event where fEventID=?  and fToUserID=?";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, eventID);
      pstmt.setString(2, toUserID);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        return true;
      }
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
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
      }
      catch (SQLException e1) {
        logger.error("[MessageDB] isExistRecord error:"+e1.toString());
      }
    }
    return exist;
  }

  /**
   * A flagtype of "start" returns the two start flags, and any other value returns the two
   * complete flags, as strings in the order [reminder 1, reminder 2]. When no row matches, the
   * Vector is empty.
   */
  public Vector getEventFlag(String eventID, String toUserID,String flagtype) {
    Vector flags = new Vector();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String sql =
          "select * from t_job_message_event where fEventID=?  and fToUserID=?";
      conn = ConnectionFactory.instance().getConnection();
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, eventID);
      pstmt.setString(2, toUserID);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        if(flagtype.equals("start")){
          flags.add(rs.getString("fRemStartFlag1"));
          flags.add(rs.getString("fRemStartFlag2"));
        }else{
          flags.add(rs.getString("fRemCompleteFlag1"));
          flags.add(rs.getString("fRemCompleteFlag2"));
        }
      }
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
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
      }
      catch (SQLException e1) {
        logger.error("[MessageDB] getCompleteFlagRecord error:"+e1.toString());
      }
    }
    return flags;
  }



  /**
   * Inserts one row with fAlertFlag fixed at 1. Flags from getEventFlag can be passed back in to
   * keep a row's progress when it is inserted again.
   */
  public void inserAlertRecord(String eventID, String modelID,
                               String toUserID, String fromUserID,
                               String subject, String content, Date deadline,
                               String alertpattern, long remindTime1,
                               long remindTime2,Vector completeflag, Vector startFlag) {
    Connection conn = null;
    PreparedStatement pstmt = null;
    try {
      String sql = "insert into t_job_message_event" +
          "(fEventID,fModelID,fToUserID,fFromUserID,fSubject,fContent,fDeadline,fAlertPattern " +
          ",fAlertFlag,fRemindTime1,fRemindTime2,fRemCompleteFlag1,fRemStartFlag1,fRemCompleteFlag2,fRemStartFlag2) " +
          "values(?,?,?,?,?,?,?,?,1,?,?,?,?,?,?)";
      conn = ConnectionFactory.instance().getConnection();
      conn.setAutoCommit(false);
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, eventID);
      pstmt.setString(2, modelID);
      pstmt.setString(3, toUserID);
      pstmt.setString(4, fromUserID);
      pstmt.setString(5, subject);
      pstmt.setString(6, content);
      String dueDateStr = "";
      // The "yyyy-MM-dd HH:mm:ss" pattern has no milliseconds, so the stored deadline keeps only
      // whole seconds.
      if (deadline != null) {
        dueDateStr = DateUtil.getDateString(deadline,
                                            "yyyy-MM-dd HH:mm:ss"); //格式化截止日期
      }
      Timestamp theDate = SQLUtil.getTimestamp(dueDateStr,
                                               "yyyy-MM-dd HH:mm:ss");
      pstmt.setTimestamp(7, theDate);
      pstmt.setString(8, alertpattern);
      pstmt.setLong(9, remindTime1);
      pstmt.setLong(10, remindTime2);
      String completeflag1 = "";
      String completeflag2 = "";
      String startFlag1="";
      String startFlag2="";
      // Without flag vectors, a remind time of -1 marks that reminder as both started and
      // complete, so scans skip it. For example, remindTime1=-1 and remindTime2=3600 give complete
      // flags "1","0" and start flags "1","0".
      if (completeflag == null) {
        completeflag1 = remindTime1 == -1 ? "1" : "0";
        completeflag2 = remindTime2 == -1 ? "1" : "0";
      }
      else {
        // A supplied vector must hold at least two elements, in the order reminder 1 then reminder
        // 2, as getEventFlag returns them.
        completeflag1 = completeflag.get(0).toString();
        completeflag2 = completeflag.get(1).toString();
      }

      if (startFlag == null) {
        startFlag1 = remindTime1 == -1 ? "1" : "0";
        startFlag2 = remindTime2 == -1 ? "1" : "0";
      }
      else {
        startFlag1 = startFlag.get(0).toString();
        startFlag2 = startFlag.get(1).toString();
      }

      // Parameters 11 to 14 follow the column list order of complete1, start1, complete2, start2,
      // which interleaves the two vectors.
      pstmt.setString(11, completeflag1);
      pstmt.setString(12, startFlag1);
      pstmt.setString(13, completeflag2);
      pstmt.setString(14, startFlag2);
      pstmt.executeUpdate();
      conn.commit();
    }
    catch (SQLException e) {
      logger.warn(e.toString());
    }
    finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
      catch (SQLException e1) {
        logger.error("[MessageDB] inserAlertRecord error:"+e1.toString());
      }
    }
  }
}
