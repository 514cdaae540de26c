/*
 * Runs one download on its own thread and reports its progress to listeners and to a
 * DownloadContext. A URL is set with setFileToDownload, then start() lowers the thread priority
 * and launches run(), which calls downloadFileNow and turns any exception into an error
 * notification. Completion, cancellation and error notifications go to each registered
 * DownloadListener first and then tell the context the download stopped, while diagnostic and
 * friendly messages go straight to the context. Cancellation is a flag set by cancelDownload or by
 * an Observable update, which the downloading code polls through isDownloadCancelled.
 */
package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.outputListeners.DownloadListener;
import com.zerog.ia.download.shared.DownloadContext;

import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * FileDownloader
 * 
 * Handle the execution of a download.
 * 
 * File Downloaders can be one of two species:  
 *     BrowserDownloaders -- these download files through a browser window
 *     ZGDownloader --  direct download from the server
 */
public class FileDownloader extends Thread implements Observer{
	/**
	 * Read by run(), which passes it unchecked to downloadFileNow, so setFileToDownload must be
	 * called before start().
	 */
	URL fileToDownload;	
	DownloadContext context;
	/**
	 * Set to true by cancelDownload and by update; nothing in this class sets it back to false.
	 */
	boolean downloadCancelled = false;
	/**
	 * Holds DownloadListener objects (initial capacity 3, growing by 1); each notify method casts
	 * every element to DownloadListener.
	 */
	Vector downloadListenerList = new Vector(3,1);
	
	//
	//Object's methods follow:
	public FileDownloader(DownloadContext _contextThisDownloadIsBeingRunIn){
		context = _contextThisDownloadIsBeingRunIn;
	}
	
	public void start(){
		// The priority must be set before super.start(), so that run() executes at MIN_PRIORITY
		// from the start.
		setPriority(MIN_PRIORITY);
		super.start();
	}	
		
	public void run(){
		// The thread was created without a Runnable target, so Thread.run here returns at once.
		super.run();
		try{
			downloadFileNow(fileToDownload);
		}catch (Exception e){
			// Any exception from the download reaches listeners and context as an error, and that
			// path also marks the download stopped.
			notifyErrorOccured(e);
		}
	}
	
	/**
	 * FileDownloader.downloadFileNow
	 * 
	 * Does nothing here; subclasses perform the actual download.
	 * Called by run(), and may also be called directly.
	 */
	public void downloadFileNow(URL _fileToDownload) throws Exception{
	}
	
	public void setFileToDownload(URL _urlToDownloadFrom){
		fileToDownload = _urlToDownloadFrom;
	}
		
	public boolean isDownloadCancelled(){
		return downloadCancelled;
	}
	
	public void cancelDownload(){
		downloadCancelled = true;
	}

	/**
	 * Observer callback: any notification from any Observable counts as a cancel request; obs and
	 * event are ignored.
	 */
	public void update(Observable obs, Object event){
		notifyOutputDiagnosticMessage("FileDownloader:  Cancel download detected, setting downloadCancelled to true");
		downloadCancelled = true;	
	}
	
	//
	//Methods that support logging/debugging/listening
	//
	public void notifyDownloadStarted(String _filename){
		Enumeration e = downloadListenerList.elements();
		while(e.hasMoreElements()) ( (DownloadListener) e.nextElement()).downloadStarted(_filename);
	}
	
	public void notifyDownloadCompleted(){
		Enumeration e = downloadListenerList.elements();
		while(e.hasMoreElements()) ( (DownloadListener) e.nextElement()).downloadCompleted();
		// Listeners are told first, then the context learns that the download stopped.
		context.downloadStopped();
	}

	public void notifyDownloadCancelled(){
		Enumeration e = downloadListenerList.elements();
		while(e.hasMoreElements()){
			DownloadListener dl = (DownloadListener) e.nextElement();
			dl.downloadCancelled();
		}
		context.downloadStopped();
	}

	public void notifySetFriendlyErrorMessage(String _msg){
		getContext().notifySetFriendlyErrorMessage(_msg);
	}
	
	public void notifyOutputDiagnosticMessage(String _msg){
		getContext().notifyOutputDiagnosticMessage(_msg);
	}

	/**
	 * Listeners are told first, and each one is also printed to standard error.
	 */
	public void notifyErrorOccured(Throwable _objectThrown){
		Enumeration e = downloadListenerList.elements();
		while(e.hasMoreElements() ){
			DownloadListener dl = (DownloadListener) e.nextElement();
			dl.errorOccured();
			System.err.println("DownloadListener = " + dl);
		}
		// The download is marked stopped before the throwable is forwarded to the context.
		context.downloadStopped();
		getContext().notifyErrorOccured(_objectThrown);
	}
	
	// DownloadListener event methods
	public void addDownloadListener(DownloadListener _dl){
		downloadListenerList.addElement(_dl);
	}
	
	public void removeDownloadListener(DownloadListener _dl){
		downloadListenerList.removeElement(_dl);
	}
	
	/**
	 * Returns the live Vector, so any change the caller makes alters who receives later
	 * notifications.
	 */
	public Vector getDownloadListenerList(){
		return downloadListenerList;	
	}
	
	public DownloadContext getContext(){
		return this.context;
	}
	
}
