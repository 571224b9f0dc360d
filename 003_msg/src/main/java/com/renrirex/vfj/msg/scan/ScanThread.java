package com.renrirex.vfj.msg.scan;

import org.apache.log4j.Logger;

public class ScanThread extends Thread {
	   protected static Logger LOG = Logger.getLogger(ScanThread.class.getName());
	   private ScanListener tl;
	   private long sleepTime;
	   
	   public ScanThread(ScanListener tl,long sleepTime) {
	      this.tl = tl;
	      this.sleepTime=sleepTime;
	    }
	 
	   public void run() { 
		   for(;;) {
	         try {
	            tl.processEvent();
	            sleep(sleepTime);
	         } catch (InterruptedException e) {
	            e.printStackTrace();
	            return;
	         } 
	      }
	   }
	  
}
