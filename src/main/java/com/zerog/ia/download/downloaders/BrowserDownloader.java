package com.zerog.ia.download.downloaders;

import com.zerog.ia.download.shared.DownloadContext;

import java.applet.Applet;
import java.net.URL;

public class BrowserDownloader extends FileDownloader{
	public BrowserDownloader(DownloadContext _contextThisDownloadIsBeingRunIn){
		super(_contextThisDownloadIsBeingRunIn);
	}	
	
	/**
	 * BrowserDownloader.downloadFileNow
	 * 
	 * BrowserDownloader uses the browser to show the document which in turn
	 * downloads to the user's selected location.
	 * 
	 */
	public void downloadFileNow(URL _fileToDownload) throws Exception{
		super.downloadFileNow(_fileToDownload);
		((Applet) context).getAppletContext().showDocument(_fileToDownload);
		notifyDownloadCompleted();	//the browser is handling shipping the file, we just order it
	}


}
