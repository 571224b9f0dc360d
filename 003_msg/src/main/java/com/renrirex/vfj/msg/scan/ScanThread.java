/*
 * Thread that repeatedly calls its listener's processEvent and then sleeps for sleepTime
 * milliseconds, until it is interrupted.
 */
package com.renrirex.vfj.msg.scan;

import org.apache.log4j.Logger;

public class ScanThread extends Thread {
	   protected static Logger LOG = Logger.getLogger(ScanThread.class.getName());
	   private ScanListener listener;
	   private long sleepTime;
	   
	   public ScanThread(ScanListener listener,long sleepTime) {
	      this.listener = listener;
	      this.sleepTime=sleepTime;
	    }
	 
	   public void run() { 
		   for(;;) {
	         try {
	            listener.processEvent();
	            sleep(sleepTime);
	         } catch (InterruptedException e) {
	            e.printStackTrace();
	            return;
	         } 
	      }
	   }
	  
}
