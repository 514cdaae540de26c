/*
 * Drives a progress dialog from download events and keeps a text log that begins with the date,
 * Java and OS details gathered at construction. downloadStarted resets the dialog, shows the
 * product name and destination, and registers the downloader as the dialog's observer. The total
 * byte count must be set before progress updates, since the percentage divides by it. Cancel and
 * error hide the dialog.
 */
package com.zerog.ia.download.outputListeners;

import com.zerog.ia.download.dialogs.ProgressDialog;
import com.zerog.ia.download.downloaders.ZGDownloader;

import java.util.Date;

public class GUIDownloadListener implements DownloadListener {

	ProgressDialog pd;
	long totalBytesInFile;
	long bytesDownloaded;
	ZGDownloader download;
	private ProgressDialog progressDialog = null;
	StringBuffer log = new StringBuffer(800);
	String friendlyErrorMessage;

	public GUIDownloadListener(ZGDownloader _download, ProgressDialog progressDialog) {
		download = _download;
		this.progressDialog = progressDialog;
		log.append("Date:  " + new Date().toString() + "\n");
		log.append("Java Vendor:  " + System.getProperty("java.vendor") + "\n");
		log.append("URL:  " + System.getProperty("java.vendor.url") + "\n");
		log.append("Java Version:  " + System.getProperty("java.version") + "\n");
		log.append("Java Class Version:  " + System.getProperty("java.class.version") + "\n");
		log.append("OS Name:  " + System.getProperty("os.name") + "\n");
		log.append("OS Architecture:  " + System.getProperty("os.arch") + "\n");
		log.append("OS Version:  " + System.getProperty("os.version") + "\n");
		log.append("---------------------------------\n");
	}

	public void downloadStarted(String _filename) {
		progressDialog.setPercentDone(0);
		
		//Product name needs to be set as well for the text of the Progress Dialog
		progressDialog.setProgressDialogText(1, download.getContext().getProductName() ,download.getFileDestination().toString());
		
		// Lets the downloader receive dialog notifications; downloadCancelled removes it again.
		progressDialog.addObserver(download);
		//Wait a little bit
		try {
			// Blocks the calling thread for two seconds before returning.
			Thread.sleep(2000);
		} catch (java.lang.InterruptedException e) {}
	}

	public void downloadCompleted() {
	}

	public void downloadCancelled() {
		if(progressDialog != null) {
			progressDialog.hide();
			progressDialog.dispose();
			// Detaching after dispose stops the downloader from receiving further dialog
			// notifications.
			progressDialog.deleteObserver(download);
		}
		log.append("Download cancelled.\n");
	}

	public void setTotalNumberOfBytesInFile(long _totalBytesInFile) {
		totalBytesInFile = _totalBytesInFile;
	}

	public void setBytesInFileDownloaded(long _bytesDownloaded) {
		bytesDownloaded = _bytesDownloaded;
		// Multiplying before dividing keeps precision, e.g. 512 of 2048 bytes gives 51200/2048 =
		// 25; a total of zero throws ArithmeticException.
		progressDialog.setPercentDone((int)(_bytesDownloaded*100/totalBytesInFile));
	}

	public void errorOccured() {
		if(progressDialog != null) {
			progressDialog.hide();
		}
	}
}

/* end class GUIDownloadListener */
