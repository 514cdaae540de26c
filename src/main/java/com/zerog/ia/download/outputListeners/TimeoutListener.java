package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.downloaders.FileDownloader;

/**
 * A TimeoutListener keeps track of whether a connection has stalled because it
 * has not received any data within a certain length of time.
 *
 */
public class TimeoutListener extends Thread implements DownloadListener {
	
	long lastHeardFromTime; //when we heard from the download last
	long timeoutLength; //the length we're going to wait before giving up
	long bytesInFileDownloaded; //total number of bytes downloaded so far
	boolean stopWaiting = false;
	FileDownloader download; //the file downloader we're working with
	
	/**
	 * Creates a new TimeoutListener.
	 * @param _download The FileDownloader that we're listening to for events.
	 * @param _timeoutLength the length of time, in milliseconds, that we're going to wait before giving up.
	 */
	public TimeoutListener(FileDownloader _download, long _timeoutLength) {
		download = _download;
		timeoutLength = _timeoutLength;
		start();
	}

	/**
	 * This thread checks to see whether the time out length has passed yet.  If
	 * it has, an error will be passed to the file downloader that something is wrong.
	 */
	public void run() {
		lastHeardFromTime = -1;	
		while (lastHeardFromTime == -1) {
			try {
				Thread.sleep(2000);
			} catch (java.lang.InterruptedException e){
			}
		}
		while (!stopWaiting) {
			try {
				Thread.sleep(5000); //sleep for a few seconds...
			} catch (java.lang.InterruptedException e){
			}
			if (System.currentTimeMillis() - lastHeardFromTime > timeoutLength) {
				//the download has signaled no activity past the timeout length!
				//Give up everything...
				download.cancelDownload();
				if(bytesInFileDownloaded > 0) {
					download.notifySetFriendlyErrorMessage("The download has not progressed in over " + timeoutLength/1000 + " seconds.  It is possible your network connection has terminated or the server the installer was coming from has gone down.");
				} else {
					download.notifySetFriendlyErrorMessage("No data has been retrieved from the server.  It is likely that the server's MIME types are misconfigured.  Please notify the server administrator.");
				}
				download.notifyErrorOccured(new Exception());
				stopWaiting = true;
			}
		}
	}

	/**
	 * Starts the timer for the download.
	 */
	public void downloadStarted(String _fileName) {
		lastHeardFromTime = System.currentTimeMillis();
	}

	public void downloadCompleted() {
		stopWaiting = true;
	}

	public void downloadCancelled() {
		stopWaiting = true;
	}

	public void setTotalNumberOfBytesInFile(long _totalBytesInFile) {
	}

	/**
	 * Resets the counter of time that a download has been quiet.
	 */
	public void setBytesInFileDownloaded(long _bytesDownloaded) {
		bytesInFileDownloaded = _bytesDownloaded;
		lastHeardFromTime = System.currentTimeMillis();
	}

	public void errorOccured() {
		stopWaiting = true;
	}
}

/* end class TimeoutListener */
