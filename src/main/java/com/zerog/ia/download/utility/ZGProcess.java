/*
 * Runs a command line and reads its standard output one line at a time within a time budget.
 * getLine gathers characters from getChar until a newline, a missing byte or the end of the
 * budget. getChar polls available() every 50 ms and adds each sleep to totalSleepTime. That total
 * is never reset, so maxWait, in milliseconds with a default of 3000, limits waiting over the
 * whole life of the object, not per line. getLine returns null once the process has exited and no
 * bytes are left.
 */
package com.zerog.ia.download.utility;

import java.io.IOException;
import java.io.InputStream;

public class ZGProcess {

  Process p = null;
  InputStream is = null;
  int maxWait = 3000;
  /**
   * Milliseconds already spent waiting, summed over every getChar call on this object.
   */
  int totalSleepTime = 0;

  public ZGProcess(String cmd) throws IOException {
    this(cmd, 3000);
  }

  public ZGProcess(String cmd, int maxWait) throws IOException {
   
    try {
      p = Runtime.getRuntime().exec(cmd);
    } catch (IOException e) {
    }
    is = p.getInputStream();
    this.maxWait = maxWait;

  }
  public InputStream getInputStream() {
    return is;
  }
  private int getChar (){
  
    int sleepTime = 50;
    char c = 0;
    while (! dataWaiting() && totalSleepTime < maxWait) {
      try {
        Thread.sleep(sleepTime);
        totalSleepTime += sleepTime;
      } catch (Exception e){
      }
    }
    
    // Gives -1 when the budget ran out and no byte is available.
    if (!dataWaiting()) {
      return -1;
    }

    try {
      c = (char) is.read();
    } catch (Exception e) {
    }

    return c;
  }
  public String getLine () {
    int c = 0;
    StringBuffer buf = new StringBuffer ();
    if (isDone() && !dataWaiting())
      return null;
    // The loop stops on a newline, which is left out of the result, on a zero or -1 value, or once
    // the budget is spent. For example, the output "A=1\nB=2\n" yields "A=1" and then "B=2".
    for (c = getChar(); totalSleepTime < maxWait && c > 0 && c != '\n'; c = getChar()){
      buf.append((char)c);
    }
    return buf.toString();
  }

  private boolean dataWaiting() {
    try {
      if (is.available() > 0) {
        return true;
      }
    } catch (IOException ioE){
    }
    return false;
  }

  private boolean isDone(){
    try {
      p.exitValue();
      return true;
    } catch (IllegalThreadStateException itE){
      return false;
    }
  }

  /**
   * this will return the value or throws an error
   */

  private int exitValue () throws IllegalThreadStateException {
    return p.exitValue();
  }


  private static String concatenateCmdLine (String [] list) {
    int len = list.length;
    StringBuffer sb = new StringBuffer();
    String ret = null;
    for (int i = 0; i < len; i++) {
      sb.append(list[i] +" ");
    }
    ret = sb.toString();
    // Joins the parts with single spaces and drops the final space, so {"ls", "-l"} becomes "ls
    // -l".
    return ret.substring(0,ret.length() -1);
  }

}
