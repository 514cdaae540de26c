package com.zerog.ia.download.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class can be used to send an email. The email is sent in its
 * own thread; sendMail waits at most timeoutSeconds for it to be sent.
 *
 * Also, the caller will hang while waiting for the email to be sent.
 **/ 
public class Mail extends Thread{

    // set at construction time
    String smtpServer;
    String myName;
    String fromAddress;
    String toAddress;
    String message;

    Socket socketSmtpServer = null;
    DataOutputStream dos = null;
    DataInputStream dis = null;

    boolean mailSent;

    // how long sendMail waits for the mail to be sent
    long timeoutSeconds = 8;

    public Mail(String _smtpServer, String _myName, String _fromAddress, String _toAddress, String _message){
      smtpServer = _smtpServer;
      myName = _myName;
      fromAddress = _fromAddress;
      toAddress = _toAddress;
      message = _message;
      setPriority(Thread.MIN_PRIORITY);
    }

    // public invoker
    public boolean sendMail(){
      
      // initialize local variables
      mailSent = false;

      // begin emailing in a seperate thread
      start();

      // wait until the email is sent or we time out
      long startTime = System.currentTimeMillis();
      // stop running if the mail has been sent or we time out
      while (!mailSent && 
             System.currentTimeMillis() - startTime < timeoutSeconds*1000){
        try{
          Thread.sleep(500);
        }
        catch(Exception e1){
        }
      }
      return mailSent;
    }

    // run in a seperate thread because if our connection to the smtp server
    // fails, we need to be able to return to the caller
    public void run(){

      // catch all the exceptions, possible exceptions were
      // UnknownHostException and IOException
      try{
        makeConnection();
      }
      catch(Exception ex){
        mailSent = false;
      }
    }

    void makeConnection() throws Exception{

      try{
        socketSmtpServer = new Socket(smtpServer, 25);
        dos = new 
            DataOutputStream(socketSmtpServer.getOutputStream());
        dis = new 
            DataInputStream(socketSmtpServer.getInputStream());
      } catch(UnknownHostException e){
        throw e;
      }
      catch(IOException e){
        throw e;
      }

      String strBuf = dis.readLine();

      dos.writeBytes("HELO " + myName + "\n");
      strBuf = dis.readLine();

      dos.writeBytes("RSET\n");
      strBuf = dis.readLine();

      dos.writeBytes("MAIL FROM:<" + fromAddress + ">\n");
      strBuf = dis.readLine();

      dos.writeBytes("RCPT TO:<" + toAddress + ">\n");
      strBuf = dis.readLine();

      dos.writeBytes("DATA\n");
      strBuf = dis.readLine();

      dos.writeBytes("To: " + toAddress + "\n");
      dos.writeBytes("From: " + fromAddress + "\n");
      dos.writeBytes("Subject: InstallAnywhere Web Install Problem\n");
      String strBoundary = "SimpleBoundary";
      dos.writeBytes("Mime-Version 1.0\n");
      dos.writeBytes("Content-Type: text/plain; charset=\"us-ascii\"\n\n");
      dos.writeBytes(message);
      dos.writeBytes("\n.\n");
      strBuf = dis.readLine();

      dos.writeBytes("QUIT\n");
      strBuf = dis.readLine();

      dos.close();
      dis.close();
      socketSmtpServer.close();

      // we have sent the mail
      mailSent = true;
    }

}
